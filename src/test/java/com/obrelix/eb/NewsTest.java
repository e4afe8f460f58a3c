/*
 * Tests the tweets shown on the overview's news tab and on the stacked news screen, using the stub
 * server's timeline for MusterPartnerJobs. setUp clears DataStore, starts the server, sets the
 * default time zone to Europe/Berlin so the day labels match TWEETS, then builds MainActivity with
 * DeviceBack handling back. tearDown destroys the activity, restores the time zone and restarts
 * the server, because one test stops it. Requests go through NewsHandler and finish in the
 * background, so tests wait on the adapter or on a later request before asserting.
 */
package com.obrelix.eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelix.eb.adapter.TweetAdapter;
import com.obrelix.eb.fragments.OverviewFragment;
import com.obrelix.eb.manager.NewsHandler;
import com.obrelix.eb.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import twitter4j.Status;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = Host.DeviceBack.class)
public class NewsTest {

    /**
     * A link prefix shared by the tweet texts that contain job or tips links.
     */
    private static final String K = "https://www.company.example/karriere/";
    // tweets.txt of MusterPartnerJobs, newest first, text|day in Europe/Berlin
    private static final String[] TWEETS = {
        "Neu: Praktikum Vertrieb in Paris. Jetzt bewerben: " + K + "jobs/9|14.Mär",
        "Am 05.03. waren wir auf der Hochschulmesse Technik in Hamburg – danke für die vielen Gespräche!|10.Mär",
        "Wir suchen einen Key Account Manager (m/w/d) für Zürich. #Vertrieb #Schweiz|27.Feb",
        "Einblicke in unser Werk in Hamburg: Hier entstehen unsere Sensoren. #Produktion|18.Feb",
        "Softwareentwickler Java (m/w/d) in München gesucht! " + K + "jobs/1|3.Feb",
        "Tipps & Tricks für Ihre Bewerbung <kurz> erklärt: " + K + "tipps|22.Jan",
        "Heute ist Karrieretag bei Muster+Partner in München. Wir freuen uns auf Sie!|15.Jan",
        "Frohes neues Jahr! 2025 wachsen wir weiter – neue Stellen in drei Ländern.|2.Jan"};

    /**
     * Holds the JVM's default time zone so that tearDown can put it back.
     */
    private TimeZone zone;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
        Host.startServer();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Config.getConfig().edit().putBoolean("ShowProfile", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.idleFor(1600);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        TimeZone.setDefault(zone);
        // Brings the server back for later tests after failedOrLateResultsLeaveTheListAlone stops
        // it; if the server is still alive, the call returns at once.
        Host.startServer();
    }

    @Test
    public void newsTabListsFiveLatestTweetsAndOpensThem() throws Exception {
        ListView list = clickNewsTab();
        // Tweets arrive asynchronously, so this waits until a TweetAdapter replaces whatever the
        // shared list showed before.
        Host.waitFor(() -> list.getAdapter() instanceof TweetAdapter);
        // The tab is expected to show the five newest of the eight tweets, in order, while the
        // counter shows all 8.
        assertRows(list, 0, 5);
        assertEquals("8", text(activity.findViewById(R.id.twitterNumber)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newsButton).getVisibility());
        list.performItemClick(null, 1, 0);
        assertOpened(1880000000000000107L);

        // a timeline of fewer than five tweets shows each of them
        AtomicReference<List<Status>> few = new AtomicReference<>();
        // Fetches a second timeline directly and hands it to the overview fragment; with only 2
        // tweets, both are expected to be listed.
        NewsHandler.getNews("BeispielNews", few::set);
        Host.waitFor(() -> few.get() != null);
        ((OverviewFragment) StartTest.pageAt(activity, 0)).onNewsReceived(few.get());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void newsButtonStacksAllTweetsAndBackReturns() throws Exception {
        clickNewsTab();
        activity.findViewById(R.id.newsButton).performClick();
        Host.idleFor(100);
        ListView list = activity.getFragmentManager().findFragmentByTag("news").getView()
                .findViewById(R.id.news_list_view);
        Host.waitFor(() -> list.getAdapter() != null);
        // Row 0 of the stacked list is the page title, so the eight tweets fill rows 1 to 8;
        // touching row 0 starts nothing, and row 8 opens the oldest tweet.
        assertEquals(activity.getString(R.string.news_page_title), text(list.getAdapter().getView(0, null, list)));
        assertRows(list, 1, 8);
        Host.touchRow(list, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 8, 0);
        assertOpened(1880000000000000101L);
        // The back button pops the "news" fragment, leaving the activity running on pager item 0.
        activity.findViewById(R.id.back_button).performClick();
        Host.idleFor(100);
        assertNull(activity.getFragmentManager().findFragmentByTag("news"));
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void failedOrLateResultsLeaveTheListAlone() throws Exception {
        // With the server stopped, the repeated request is expected to fail without changing
        // anything: the same adapter instance, the same five rows, the counter and a visible list.
        ListView list = clickNewsTab();
        finishRequests();
        ListAdapter tweets = list.getAdapter();
        Host.stopServer();
        clickNewsTab();
        finishRequests();
        assertSame(tweets, list.getAdapter());
        assertRows(list, 0, 5);
        assertEquals("8", text(activity.findViewById(R.id.twitterNumber)));
        assertEquals(View.VISIBLE, list.getVisibility());

        // Switching to the jobs tab before the tweet result arrives is expected to keep that late
        // result from replacing the jobs adapter.
        Host.startServer();
        clickNewsTab();
        activity.findViewById(R.id.headline1).performClick();
        finishRequests();
        assertFalse(list.getAdapter() instanceof TweetAdapter);
    }

    /**
     * All overview tabs share one overviewList, so the returned list is the same view whichever
     * tab is active.
     */
    private ListView clickNewsTab() {
        activity.findViewById(R.id.headline2).performClick();
        return activity.findViewById(R.id.overviewList);
    }

    /* AsyncTasks run one after another: when a later request answers, earlier ones have too */
    private void finishRequests() throws Exception {
        // Sends one more request and waits up to 20 s for its callback, so earlier requests'
        // results have been delivered before the caller asserts.
        AtomicBoolean done = new AtomicBoolean();
        NewsHandler.getNews("MusterPartnerJobs", list -> done.set(true));
        Host.waitFor(done::get);
    }

    private void assertRows(ListView list, int first, int count) {
        assertEquals(first + count, list.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            View row = list.getAdapter().getView(first + i, null, list);
            String[] tweet = TWEETS[i].split("\\|");
            assertEquals(tweet[0], text(row.findViewById(R.id.twitter_title)));
            assertEquals("@MusterPartnerJobs / " + tweet[1] + " 2025", text(row.findViewById(R.id.twitter_timestamp)));
        }
    }

    private void assertOpened(long id) {
        // Takes the next started activity, so each started view intent is checked only once, and
        // compares it with the URL that NewsHandler builds for the id.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(NewsHandler.getTweetUrl(id), intent.getDataString());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
