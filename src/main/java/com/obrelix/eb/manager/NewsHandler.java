package com.obrelix.eb.manager;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.TwitterFactory;

/**
 * Loads the latest tweets of an account with twitter4j. twitter4j takes its settings (keys, API
 * address) from its own configuration: twitter4j.properties or twitter4j.* system properties.
 */
public class NewsHandler {

    private static final String TAG = "NewsHandler";
    /**
     * The first page with this many tweets is loaded.
     */
    private static final int NEWS_COUNT = 20;

    public interface NewsListener {
        /**
         * Called on the main thread; the list is empty when no tweets could be loaded.
         */
        void onNewsReceived(List<Status> list);
    }

    /**
     * Fetches the tweets off the main thread and hands them to the listener.
     */
    public static void getNews(final String screenName, final NewsListener listener) {
        // Inside an AsyncTask "Status" would name AsyncTask.Status, so twitter4j's is written out.
        new AsyncTask<Void, Void, List<twitter4j.Status>>() {
            @Override
            protected List<twitter4j.Status> doInBackground(Void... params) {
                try {
                    // getSingleton() uses twitter4j's own configuration, not the app's.
                    return TwitterFactory.getSingleton().getUserTimeline(screenName, new Paging(1, NEWS_COUNT));
                } catch (Exception e) {
                    Log.w(TAG, "could not load tweets", e);
                    return new ArrayList<twitter4j.Status>();
                }
            }

            @Override
            protected void onPostExecute(List<twitter4j.Status> statuses) {
                // Runs on the main thread even if the caller has gone away; the listener has to
                // check that itself.
                listener.onNewsReceived(statuses);
            }
        }.execute();
    }

    /**
     * @return web address of the tweet with the given id
     */
    public static String getTweetUrl(long id) {
        return "https://twitter.com/i/web/status/" + id;
    }
}
