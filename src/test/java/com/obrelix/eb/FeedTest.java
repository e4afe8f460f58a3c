/*
 * Robolectric tests of the feed download path. A first start fills the screens from downloaded
 * files, and a later start reads the cache and ignores an unchanged feed. A truncated feed is
 * neither broadcast as OK nor stored like a complete one, and with no network and no data the
 * offline texts appear on every screen. The activity's downloadReceiver is exercised through the
 * result codes read from the recorded broadcasts, and posted collects bus events while counter is
 * registered.
 */
package com.obrelix.eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;
import android.widget.TextView;

import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.NewEventDataAvailableEvent;
import com.obrelix.eb.events.NewJobDataAvailableEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> posted = new ArrayList<>();
    private final Object counter = new Object() {
        @Subscribe
        public void onJobs(NewJobDataAvailableEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void onEvents(NewEventDataAvailableEvent event) {
            posted.add(event);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh DataStore and a running server. tearDown starts the server
        // again because the offline test stops it.
        Host.resetDataStore();
        Host.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Host.startServer();
    }

    @Test
    public void downloadFillsScreensAndUnchangedFeedRefreshesNothing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View overview = StartTest.pageAt(activity, 0).getView();
        // Nothing has been downloaded yet in this test, so the overview shows 0 jobs.
        assertEquals("0", text(overview, R.id.job_number));
        Host.runDownload();
        Host.idleFor(100);
        File jobsFile = new File(app.getCacheDir(), "jobs.xml");
        assertTrue(jobsFile.exists() && new File(app.getCacheDir(), "events.xml").exists());

        // 9 and 7 are the counts of the served jobs.xml and events.xml, reached through the
        // receiver's loadJobs and loadEvents and the bus events.
        assertEquals("9", text(overview, R.id.job_number));
        assertEquals("7", text(overview, R.id.events_number));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.available_jobs_text).startsWith("9 Jobs"));
        controller.pause().stop().destroy();

        // a later start reads the cached files; the unchanged feed is not taken again
        Host.resetDataStore();
        // Taken before the second download so the assertion below can show the file was not
        // rewritten.
        long modified = jobsFile.lastModified();
        // Cleared so only the second start's broadcasts are counted.
        shadowOf(app).clearBroadcastIntents();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        overview = StartTest.pageAt(controller.get(), 0).getView();
        assertEquals("9", text(overview, R.id.job_number));
        assertEquals("7", text(overview, R.id.events_number));
        BusProvider.getInstance().register(counter);
        Host.runDownload();
        Host.idleFor(100);
        BusProvider.getInstance().unregister(counter);
        List<Intent> results = shadowOf(app).getBroadcastIntents();
        // There are two results, one per feed, both RESULT_FIRST_USER. downloadReceiver ignores
        // them because they are not RESULT_OK, hence no bus event and an untouched file.
        assertEquals(2, results.size());
        for (Intent result : results) {
            assertEquals(Activity.RESULT_FIRST_USER, result.getIntExtra("result", 0));
        }
        assertEquals(modified, jobsFile.lastModified());
        assertEquals(0, posted.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void feedBrokenOffMidwayIsNeitherReportedNorTakenForCurrent() throws Exception {
        // a feed host that sends jobs.xml whole and breaks events.xml off in its first chunk
        final byte[] jobs = Files.readAllBytes(Paths.get("stubs/server/data/feed/jobs.xml"));
        // Port 0 lets the system pick a free port.
        final ServerSocket host = new ServerSocket(0);
        // Accepts connections until host.close() makes accept throw, answering each one on its own
        // thread; as a daemon thread it cannot keep the JVM alive.
        Thread accepting = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = host.accept();
                    new Thread(() -> answer(socket, jobs)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        String port = System.getProperty("http.proxyPort");
        // Pointing http.proxyPort at this socket sends the app's HTTP requests here; the old value
        // is restored in finally.
        System.setProperty("http.proxyPort", String.valueOf(host.getLocalPort()));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Host.runDownload();
            Host.idleFor(100);
            controller.pause().stop().destroy();
        } finally {
            System.setProperty("http.proxyPort", port);
            host.close();
        }
        List<Intent> results = shadowOf(app).getBroadcastIntents();
        assertEquals(2, results.size());
        // The order assumes jobs.xml is answered first: it arrives whole and reports RESULT_OK,
        // while the cut-off events.xml reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, results.get(0).getIntExtra("result", 0));
        assertEquals(Activity.RESULT_CANCELED, results.get(1).getIntExtra("result", 0));
        // The timestamps differ, so events.xml was not written the way the complete jobs.xml was;
        // a missing file reads 0.
        assertNotEquals(new File(app.getCacheDir(), "jobs.xml").lastModified(),
                new File(app.getCacheDir(), "events.xml").lastModified());
    }

    private static void answer(Socket socket, byte[] body) {
        try (Socket open = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(open.getInputStream()));
            String line = request.readLine();
            // A request sent to a proxy carries the full URL in its first line, so checking for
            // jobs.xml picks the whole answer.
            boolean whole = line != null && line.contains("jobs.xml");
            // Reads past the request headers up to the blank line before answering.
            while (line != null && !line.isEmpty()) {
                line = request.readLine();
            }
            OutputStream out = open.getOutputStream();
            // Both answers announce one chunk of body.length bytes. For events only 100 bytes
            // follow and the terminating zero chunk is left out, so the connection closes
            // mid-chunk.
            out.write(("HTTP/1.1 200 OK\r\nLast-Modified: Mon, 03 Mar 2025 10:00:00 GMT\r\n"
                    + "Transfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                    + Integer.toHexString(body.length) + "\r\n").getBytes("US-ASCII"));
            out.write(body, 0, whole ? body.length : 100);
            out.write((whole ? "\r\n0\r\n\r\n" : "").getBytes("US-ASCII"));
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    @Test
    public void offlineWithoutDataShowsOfflineTexts() throws Exception {
        Host.stopServer();
        // Both Wi-Fi and mobile are marked disconnected, so neither connection type reports a
        // network.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.runDownload();
        Host.idleFor(100);
        // No feed file is written while the server is stopped.
        assertFalse(new File(app.getCacheDir(), "jobs.xml").exists());
        String noJobs = app.getString(R.string.offline_no_data_jobs);
        String offline = app.getString(R.string.offline_text);

        View overview = StartTest.pageAt(activity, 0).getView();
        assertShown(overview, R.id.offlineTextView, noJobs);
        assertFalse(overview.findViewById(R.id.overviewList).isShown());
        // headline1 shows the no-jobs text and headlines 2 and 3 show the general offline text,
        // while the list stays hidden throughout.
        overview.findViewById(R.id.headline3).performClick();
        assertShown(overview, R.id.offlineTextView, offline);
        assertFalse(overview.findViewById(R.id.overviewList).isShown());
        overview.findViewById(R.id.headline1).performClick();
        assertShown(overview, R.id.offlineTextView, noJobs);
        overview.findViewById(R.id.headline2).performClick();
        assertShown(overview, R.id.offlineTextView, offline);

        // The profile screen is looked up by the tag that showStacked gave it.
        View profile = activity.getFragmentManager().findFragmentByTag("profile").getView();
        assertShown(profile, R.id.offline_text, noJobs);
        assertFalse(profile.findViewById(R.id.no_of_open_jobs).isShown());

        // Applying the filters leads to page 7, the job list, which also shows the no-jobs text.
        profile.findViewById(R.id.apply_filters).performClick();
        Host.idleFor(500);
        View jobs = StartTest.pageAt(activity, 7).getView();
        assertShown(jobs, R.id.offlineText, noJobs);
        assertFalse(jobs.findViewById(R.id.jobListView).isShown());

        // Header position 3 stacks an EventsFragment under the tag events.
        activity.onNavigationHeaderItemClicked(3);
        Host.idleFor(100);
        View events = activity.getFragmentManager().findFragmentByTag("events").getView();
        assertShown(events, R.id.offline_text, offline);
        assertFalse(events.findViewById(R.id.events_list_view).isShown());
        controller.pause().stop().destroy();
    }

    private static void assertShown(View root, int id, String text) {
        // isShown also requires every ancestor to be visible.
        assertTrue(root.findViewById(id).isShown());
        assertEquals(text, text(root, id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
