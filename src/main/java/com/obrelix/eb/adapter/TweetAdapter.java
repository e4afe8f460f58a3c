/*
 * Binds twitter4j Status objects to list rows, using a compact layout capped at five rows in
 * overview mode or a full layout otherwise. The constructor routes the list through setData, which
 * replaces the list and calls notifyDataSetChanged so that an attached list redraws. getView
 * inflates each row once and caches its two TextViews in a NewsHolder tag. It then fills the first
 * TextView with the tweet text and the second with the author's handle and the creation date,
 * written as day, short month name and year.
 */
package com.obrelix.eb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrelix.eb.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import twitter4j.Status;

/**
 * Adapter für unsere Tweets
 */
public class TweetAdapter extends BaseAdapter {

    private List<Status> tweets;
    private Context context;
    private boolean isOverview;

    /**
     * Constructor
     *
     * @param context	{@link Context}
     * @param tweets 	{@link Status} elements
     */
    public TweetAdapter(Context context, List<Status> tweets, boolean isOverview) {
        this.context  = context;
        this.isOverview = isOverview;
        setData(tweets);
    }

    public void setData(List<Status> tweets) {
        this.tweets = tweets;
        notifyDataSetChanged();
    }

    /**
     * Gibt die Anzahl der zu Anzeigenden Elementen zurück.
     */
    @Override
    public int getCount() {
        // Overview mode shows at most the first 5 tweets.
        if (isOverview)
            return tweets == null ? 0 : Math.min(tweets.size(), 5);
        return tweets == null ? 0 : tweets.size();
    }

    /**
     * Gibt ein Tweets aus der Position zurück.
     */
    @Override
    public Object getItem(int position) {
        return tweets.get(position);
    }

    /**
     * Gibt die ID zurück.
     */
    @Override
    public long getItemId(int position) {
        // Uses the tweet's own id as the row id, so the id follows the status rather than its
        // position.
        return tweets.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        NewsHolder holder = null;

        /* ConvertView gibt nur etwas zurück, wenn es wiederverwendet wird */
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            if (isOverview)
                convertView = inflater.inflate(R.layout.twitter_row_small, null);
            else
                convertView = inflater.inflate(R.layout.twitter_row, null);

            holder = new NewsHolder();
            holder.newsTitle = (TextView) convertView.findViewById(R.id.twitter_title);
            holder.newsText  = (TextView) convertView.findViewById(R.id.twitter_timestamp);
            convertView.setTag(holder);
        }  else {
            holder = (NewsHolder) convertView.getTag();
        }

        // Only emptiness is checked here; with an empty list the row is returned without any text
        // set.
        if (!tweets.isEmpty()) {
            Status status = (Status) getItem(position);
            holder.newsTitle.setText(status.getText());

            /* Description */
            String creator = "@" + status.getUser().getScreenName();

            // The Calendar comes from getInstance, so the day, month and year are read in the
            // device's default time zone.
            Date date = status.getCreatedAt();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year  = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March yields 2, which is why getMonth below is
            // keyed 0 to 11.
            int month = calendar.get(Calendar.MONTH);
            int day   = calendar.get(Calendar.DATE);
            // For the handle "abc" and a tweet created on 5 March 2015, this builds "@abc / 5."
            // followed by the monthNameSmall03 text and " 2015". The day is not zero-padded.
            holder.newsText.setText(creator + " / " + day + "." + getMonth(month) + " " + year);
        }
        return convertView;
    }

    /**
     * Unlike the 1-based month lookup in EventAdapter, this one is 0-based: 0 gives
     * monthNameSmall01 and 11 gives monthNameSmall12. Any other value returns "000".
     */
    private String getMonth(int month) {
        switch (month) {
            case 0:
                return this.context.getString(R.string.monthNameSmall01);
            case 1:
                return this.context.getString(R.string.monthNameSmall02);
            case 2:
                return this.context.getString(R.string.monthNameSmall03);
            case 3:
                return this.context.getString(R.string.monthNameSmall04);
            case 4:
                return this.context.getString(R.string.monthNameSmall05);
            case 5:
                return this.context.getString(R.string.monthNameSmall06);
            case 6:
                return this.context.getString(R.string.monthNameSmall07);
            case 7:
                return this.context.getString(R.string.monthNameSmall08);
            case 8:
                return this.context.getString(R.string.monthNameSmall09);
            case 9:
                return this.context.getString(R.string.monthNameSmall10);
            case 10:
                return this.context.getString(R.string.monthNameSmall11);
            case 11:
                return this.context.getString(R.string.monthNameSmall12);
            default:
                return "000";
        }
    }

    /**
     * NewsHolder für unsere Liste der Tweets um Text und
     * Verfasser mit Datum anzuzeigen, damit ist das einlade schneller.
     */
    private static class NewsHolder {
        public TextView newsTitle;
        public TextView newsText;
    }
}
