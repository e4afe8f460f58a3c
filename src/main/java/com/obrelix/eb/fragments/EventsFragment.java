/*
 * Screen that lists events in a ListView under a title header that cannot be selected. The list is
 * first filled from the DataStore's stored events and later from a data file announced on the bus.
 * The fragment is registered with the bus only between onResume and onPause, so
 * onNewEventDataReceived runs only while the fragment is resumed; it parses the file with
 * SAXParser and sets a new adapter. Tapping a row opens the event's URL in any app that handles
 * ACTION_VIEW. An offline message replaces the list when there is no connection and the stored
 * list is empty.
 */
package com.obrelix.eb.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.adapter.EventAdapter;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.NewEventDataAvailableEvent;
import com.obrelix.eb.manager.SAXParser;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.model.Event;
import com.obrelix.eb.util.CommonUtils;
import com.obrelix.eb.util.Tracker;
import com.squareup.otto.Subscribe;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class EventsFragment extends BaseFragment {

    private static final String TAG = EventsFragment.class.getSimpleName();

    private ListView mList;
    private TextView mOfflineText;

    public static EventsFragment newInstance() {
        EventsFragment eventsFragment = new EventsFragment();
        Bundle bundle = new Bundle();
        eventsFragment.setArguments(bundle);
        return eventsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This one list fills the adapter and also decides the offline check below.
        ArrayList<Event> events = DataStore.getInstance(getActivity()).getEvents();
        mList = (ListView) view.findViewById(R.id.events_list_view);
        // The header is added before the adapter is set. Older Android versions throw if
        // addHeaderView is called after setAdapter. The header also shifts every row position by
        // one.
        setHeader();
        mList.setAdapter(new EventAdapter(getActivity(), events, false));

        mOfflineText = (TextView) view.findViewById(R.id.offline_text);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is read again from the DataStore, not from the adapter, and the header
                // count is subtracted. With one header, tapping position 3 opens events index 2.
                ArrayList<Event> events = DataStore.getInstance(getActivity()).getEvents();
                String url = events.get(position - mList.getHeaderViewsCount()).getUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                Tracker.getInstance().trackEvent("events",url);
                // resolveActivity returns null when no installed app can handle the URL. Starting
                // the intent then would throw ActivityNotFoundException, so the case is only
                // logged. The tap has already been tracked at that point.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(i);
                } else {
                    Log.d(TAG, "No Intent available");
                }
            }
        });

        // The message shows only when both conditions hold, so stored events are still listed
        // while offline.
        if (!CommonUtils.isConnectingToInternet() && events.isEmpty()) {
            mOfflineText.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
        else {
            mOfflineText.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    private void setHeader() {
        // Without a list there is nothing to attach the header to. If a header already exists, a
        // second call would add a second header, for example when new data arrives after
        // onViewCreated.
        if (mList == null) {
            return;
        }
        if (mList.getHeaderViewsCount() > 0) {
            return;
        }

        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_list_header_textview, null);
        textView.setText(R.string.events_page_title);
        // isSelectable false keeps taps on the header from reaching the item click listener, so
        // clicked positions start at 1.
        mList.addHeaderView(textView, null, false);
    }

    @Subscribe
    public void onNewEventDataReceived(NewEventDataAvailableEvent event) {
        Log.v(TAG, "new event data available");
        String absoluteFileUrl = event.getAbsoluteFileUrl();
        // mList is null until onViewCreated has run, so an event that arrives before then is
        // dropped.
        if (mList == null) {
            return;
        }
        try {
            setHeader();
            FileInputStream fileInputStream = new FileInputStream(absoluteFileUrl);
            // The result is cast to ArrayList, so parseEvents must return an ArrayList at runtime
            // or this line throws ClassCastException.
            ArrayList<Event> events = (ArrayList<Event>) SAXParser.parseEvents(fileInputStream);
            mList.setAdapter(new EventAdapter(getActivity(), events, false));
        } catch (FileNotFoundException e) {
            Log.v(TAG, "file not available");
            e.printStackTrace();
        }

        // This runs even when the file was missing and the old adapter was kept, so every
        // notification makes the list visible.
        mOfflineText.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Otto throws when an object is unregistered without having been registered, so this
        // register call and the unregister call in onPause must stay paired.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public String getName() {
        // Name that BaseFragment passes to Tracker.trackView on each resume.
        return "events";
    }
}
