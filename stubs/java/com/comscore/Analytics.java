/*
 * Stand-in for the comScore analytics library, which no registry serves: it only logs what it is
 * given.
 */
package com.comscore;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    private static final String TAG = "comScore";
    private static final Configuration configuration = new Configuration();

    public static void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void notifyViewEvent() {
        Log.i(TAG, "view " + configuration.labels);
    }

    public static class Configuration {

        private final Map<String, String> labels = new HashMap<String, String>();

        public void setPersistentLabel(String name, String value) {
            labels.put(name, value);
        }
    }
}
