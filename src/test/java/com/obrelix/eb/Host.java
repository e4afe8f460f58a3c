package com.obrelix.eb;

import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.services.XMLDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part for tests and the start command: the stub server (stubs/server) with the settings
 * that point the app at it, the run of started services, and waiting for background work.
 */
public final class Host {

    /**
     * Held across tests, so every test class in the JVM shares one server process and one port.
     */
    private static Process server;

    private Host() {
    }

    /**
     * Starts the stub server, once per JVM on one port, so twitter4j's settings stay valid.
     */
    public static synchronized void startServer() throws Exception {
        // A running server is reused, so the port and the properties set below stay as they are.
        if (server != null && server.isAlive()) {
            return;
        }
        // After stopServer this property is already set, so a restart binds the same port and the
        // settings the app has already read still match.
        String port = System.getProperty("http.proxyPort");
        if (port == null) {
            // Port 0 lets the OS pick a free port; the socket is closed again so that the server
            // can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = String.valueOf(socket.getLocalPort());
            }
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/server/FeedServer.java", port)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its first line; null means the process ended before
        // saying anything.
        String line = out.readLine();
        if (line == null || !line.startsWith("FeedServer ready")) {
            throw new IllegalStateException("stub server did not start: " + line);
        }
        // Set only after the ready line, so a failed start leaves the app's settings untouched.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
        for (String key : new String[]{"consumerKey", "consumerSecret", "accessToken", "accessTokenSecret"}) {
            System.setProperty("twitter4j.oauth." + key, "stub");
        }
        // Captures this process, because a later start can replace the static field.
        final Process started = server;
        // Kills the child process at JVM exit even if stopServer is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
    }

    /**
     * Stops the stub server; the settings keep pointing at its port, where nothing answers now.
     */
    public static synchronized void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the process to exit before returning, so a later start can bind the port
            // again.
            server.waitFor();
        }
    }

    /**
     * A fresh data store for the test's application.
     */
    public static void resetDataStore() throws Exception {
        // Depends on the singleton field being named "instance"; nulling it makes the next access
        // build a new store.
        Field instance = DataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the XMLDownloadService that the app started, on its own worker thread as a device
     * would, then delivers its broadcasts.
     */
    public static void runDownload() throws Exception {
        // Each call takes one intent off the queue of started services, so a second download needs
        // a second start by the app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new IllegalStateException("no download started");
        }
        final ServiceController<XMLDownloadService> service =
                Robolectric.buildService(XMLDownloadService.class, intent).create().startCommand(0, 1);
        // The run counts as finished only once the service has called stopSelf.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * Runs main-thread work until the condition holds, waiting for background threads meanwhile.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-thread tasks that background threads have posted, such as results,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeps briefly so that worker threads can make progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * A finger's tap on a shown list row, handled by the list as on a device.
     */
    public static void touchRow(ListView list, int position) {
        // Children are indexed from the first visible row: position 5 with row 3 first gives child
        // 2. A row that is not on screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, make a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the list's delayed click handling run.
        idleFor(500);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Back as on a device (Robolectric's ShadowActivity.onBackPressed only finishes the activity):
     * the framework's own Activity.onBackPressed, which first pops stacked fragments.
     */
    @Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected void onBackPressed() {
            // @Direct calls Activity's own method rather than the shadow again, which avoids
            // endless recursion.
            reflector(ActivityReflector.class, real).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
