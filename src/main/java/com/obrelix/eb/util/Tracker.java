package com.obrelix.eb.util;

import android.content.Context;
import android.util.Log;

import com.comscore.Analytics;
import com.obrelix.eb.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Tracker class for Google Analytics and comScore
 */
public class Tracker {
    private static String TAG = "Tracker";
    /**
     * Created eagerly. trackView and trackEvent use mGATracker, which stays null until
     * initTrackers has run.
     */
    private static Tracker ourInstance = new Tracker();
    private com.google.android.gms.analytics.Tracker mGATracker;
    private Context mContext;

    private Tracker() {

    }

    /**
     * method to get instance of tracker class
     *
     * @return singleton reference of tracker class
     */
    public static Tracker getInstance() {
        return ourInstance;
    }

    /**
     * method for defining application context - init tracker libraries (google analytics and comS Core
     * @param context context for defining tracker analyitcs
     */
    public void initTrackers(Context context) {

        // define context
        mContext = context;

        // start tracking comScore
        Analytics.start(mContext);

        // new google analytics tracker
        if (mGATracker == null) {
            // Repeated calls only restart comScore and replace the context; the Google Analytics
            // tracker is created once.
            mGATracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
            // Queued hits are dispatched every 30 seconds.
            GoogleAnalytics.getInstance(mContext).setLocalDispatchPeriod(30);
        }
    }

    /**
     * method for screen/view tracking
     *
     * @param viewName name of the tracked view
     */
    public void trackView(String viewName) {
        // track only if there is a view name
        if (viewName == null) {
            // A null name is sent to neither library.
            return;
        }

        Log.i(TAG, "Track View: " + viewName);

        // track comScore
        Analytics.getConfiguration().setPersistentLabel("name", viewName);
        Analytics.notifyViewEvent();

        // track google analytics
        mGATracker.setScreenName(viewName);
        mGATracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }

    /**
     * method for event tracking
     *
     * @param category category of the tracked event
     * @param eventName name/label of the tracked event
     */
    public void trackEvent(String category, String eventName) {
        // track comScore
        Log.i(TAG, "Track Event: " + category + "/" + eventName);
        // comScore records events as view events under the same "name" label as screens. Google
        // Analytics always gets category "Action" and action "External_Link", with
        // "category/eventName" as the label.
        Analytics.getConfiguration().setPersistentLabel("name", category + "/" + eventName);
        Analytics.notifyViewEvent();

        // track google analytics
        mGATracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("External_Link")
                .setLabel(category + "/" + eventName)
                .build());
    }

}
