/*
 * Stand-in for Google Analytics of Google Play services, which no registry serves: its trackers
 * only log the hits they are sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i("GoogleAnalytics", "dispatch period " + seconds + " s");
    }
}
