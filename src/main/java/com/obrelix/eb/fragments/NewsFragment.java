/*
 * Shows a list of tweets loaded through DataStore.getNews, which answers asynchronously through
 * onNewsReceived; tapping a row opens the tweet's web address with ACTION_VIEW.
 */
package com.obrelix.eb.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.adapter.TweetAdapter;
import com.obrelix.eb.manager.NewsHandler;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.util.CommonUtils;

import java.util.List;

import twitter4j.Status;

/**
 * Lists all latest tweets of the company account; a tap opens the tweet.
 */
public class NewsFragment extends BaseFragment implements NewsHandler.NewsListener {

    private ListView mList;
    private TextView mOfflineText;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.news_list_view);
        mOfflineText = (TextView) view.findViewById(R.id.offline_text);

        TextView header = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_list_header_textview, null);
        header.setText(R.string.news_page_title);
        // isSelectable false keeps the title row from being clicked, but it still takes list
        // position 0, which the click handler corrects for.
        mList.addHeaderView(header, null, false);

        // The offline text is only a first state: the news request still goes out, and a non-empty
        // answer swaps the list back in.
        if (!CommonUtils.isConnectingToInternet()) {
            mOfflineText.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
        DataStore.getInstance(getActivity()).getNews(this);
    }

    @Override
    public void onNewsReceived(List<Status> list) {
        // The answer can come after the fragment was detached, when getActivity returns null; an
        // empty list keeps whatever view is currently shown.
        if (getActivity() == null || list.isEmpty()) {
            return;
        }
        final TweetAdapter tweetAdapter = new TweetAdapter(getActivity(), list, false);
        mList.setAdapter(tweetAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header shifts positions by one, so tapping row 1 reads adapter item 0, whose
                // item id is passed on as the tweet id.
                String url = NewsHandler.getTweetUrl(tweetAdapter.getItemId(position - mList.getHeaderViewsCount()));
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        mOfflineText.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    @Override
    public String getName() {
        return "news";
    }
}
