/*
 * Exercises navigation in MainActivity: the overview page's grid, tabs and buttons, screens
 * stacked as tagged fragments, the video player, the magazine pages and back handling. The
 * class-wide DeviceBack shadow makes onBackPressed run the framework's own code, which pops
 * stacked fragments before finishing the activity. Each test calls start first, which builds the
 * activity and sets the controller and activity fields that every helper reads. Only start(true)
 * or an explicit Host.startServer call brings in the stub server's data. Helpers find views on
 * pager pages or in stacked fragments, click or tap them, then advance the main looper.
 */
package com.obrelix.eb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceBack.class)
public class NavigationTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
        // Unlike the other test classes, setUp does not start the server here, so tests that call
        // start(false) run without downloaded data.
        com.obrelix.eb.util.Config.getConfig().edit().putBoolean("ShowProfile", true).commit();
    }

    /**
     * The server is started only after the activity is built, and only when a download is wanted.
     * The final 1.6 s advance of the main looper lets delayed startup work run before the test
     * looks at any view.
     */
    private void start(boolean download) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (download) {
            Host.startServer();
            Host.runDownload();
        }
        Host.idleFor(1600);
    }

    /**
     * Looks the view up in the fragment at that pager position; this throws a NullPointerException
     * if that fragment has no view yet.
     */
    private View page(int page, int id) {
        return StartTest.pageAt(activity, page).getView().findViewById(id);
    }

    /**
     * Finds the stacked fragment by tag in the framework FragmentManager; this throws a
     * NullPointerException if no such fragment is stacked.
     */
    private View stacked(String tag, int id) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row from the adapter instead of using a shown child, so rows that are not
     * laid out can be tapped too; the position doubles as the item id.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idleFor(500);
    }

    private void click(int page, int id) {
        page(page, id).performClick();
        Host.idleFor(500);
    }

    /**
     * Removes and returns the next started activity's intent, so each call checks one start; it
     * returns null when nothing was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only an exact match of "Track View: " plus the name, logged under the tag "Tracker", counts.
     */
    private static boolean tracked(String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.equals("Track View: " + name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void overviewOpensPagesScreensVideoAndFadesBackground() throws Exception {
        start(true);
        // Grid item 2 is expected to open pager item 3; the pager is then reset without animation
        // so the page-0 helpers keep working.
        tap((AdapterView<?>) page(0, R.id.gridView1), 2);
        assertEquals(3, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(0, false);

        // headline3 switches the overview list to events and shows the eventsButton.
        click(0, R.id.headline3);
        assertEquals(View.VISIBLE, page(0, R.id.eventsButton).getVisibility());
        // Registers an activity for this URL in the shadow package manager, so a view intent for
        // it resolves to an installed handler.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/events/hochschulmesse"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        tap((ListView) page(0, R.id.overviewList), 1);
        assertEquals(browser.getData(), started().getData());
        click(0, R.id.eventsButton);
        ListView events = (ListView) stacked("events", R.id.events_list_view);
        // The events list is expected to hold one row more than its seven events. Touching row 0
        // or row 1 starts nothing, and row 2 opens the registered URL.
        assertEquals(1 + 7, events.getAdapter().getCount());
        assertEquals("Karrieretag Muster+Partner", text(events.getAdapter().getView(1, null, events), R.id.textDesc));
        // Unlike tap, touchRow sends real down and up touch events through the list, as a finger
        // would.
        Host.touchRow(events, 0);
        assertNull(started());
        Host.touchRow(events, 1);
        assertNull(started());
        Host.touchRow(events, 2);
        assertEquals(browser.getData(), started().getData());
        // Because of DeviceBack, this pops the events fragment instead of finishing the activity.
        activity.onBackPressed();
        Host.idleFor(100);
        assertNull(activity.getFragmentManager().findFragmentByTag("events"));

        click(0, R.id.headline1);
        click(0, R.id.jobButton);
        assertEquals(7, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(0, false);

        // The video button starts VideoActivity. That intent is then used to build the player,
        // which is expected to point its VideoView at the raw company_video resource and to be
        // started.
        click(0, R.id.videoButton);
        Intent video = started();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, video).setup();
        ShadowVideoView clip = shadowOf((VideoView) player.get().findViewById(R.id.video_view));
        assertEquals("android.resource://com.obrelix.eb/" + R.raw.company_video, clip.getVideoURIString());
        assertEquals(ShadowVideoView.START, clip.getCurrentVideoState());
        player.pause().stop().destroy();

        // The blur's alpha is expected to be 0.25 at a scroll of 250 and to stay at 1 at 1200,
        // while the scroll itself still reaches 1200.
        ScrollView scroll = (ScrollView) page(0, R.id.scrollView);
        View blur = page(0, R.id.backgroundImageBlur);
        scroll.scrollTo(0, 250);
        assertEquals(0.25f, blur.getAlpha(), 0.001f);
        scroll.scrollTo(0, 1200);
        assertEquals(1200, scroll.getScrollY());
        assertEquals(1f, blur.getAlpha(), 0.001f);
        controller.pause().stop().destroy();
    }

    /**
     * Seeds jobs.xml and events.xml in the cache directory with three entries each before the
     * activity starts without a download; later, server data is expected to raise the list to its
     * cap of 5.
     */
    @Test
    public void overviewTabsShowAtMostFiveItems() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        StringBuilder jobs = new StringBuilder("<jobs>");
        StringBuilder events = new StringBuilder("<events>");
        for (int i = 1; i <= 3; i++) {
            jobs.append("<job><id>").append(i).append("</id><jobTitle>Job ").append(i).append("</jobTitle></job>");
            // The dates come out as 01.01.2025, 02.01.2025 and 03.01.2025 for i = 1, 2 and 3; the
            // URLs end in /1, /2 and /3.
            events.append("<event><title>Event ").append(i).append("</title><date>0").append(i)
                    .append(".01.2025</date><location>Ort</location><url>https://e.example/").append(i).append("</url></event>");
        }
        Files.write(new File(cache, "jobs.xml").toPath(), (jobs + "</jobs>").getBytes("UTF-8"));
        Files.write(new File(cache, "events.xml").toPath(), (events + "</events>").getBytes("UTF-8"));
        start(false);
        ListView list = (ListView) page(0, R.id.overviewList);
        assertEquals(3, list.getChildCount());
        assertEquals("Job 3", text(list.getChildAt(2), R.id.job_title));
        click(0, R.id.headline3);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Event 3", text(list.getChildAt(2), R.id.textDesc));

        // After the cached run, the download is expected to raise the events tab to 5 rows and the
        // job counter to 9, while the jobs tab also stays at 5 rows.
        Host.startServer();
        Host.runDownload();
        Host.idleFor(100);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Hochschulmesse Technik", text(list.getChildAt(1), R.id.textDesc));
        // This test registers no resolve info, and tapping the event row is expected to start
        // nothing.
        tap(list, 1);
        assertNull(started());
        click(0, R.id.headline1);
        assertEquals("9", text(page(0, R.id.job_number), R.id.job_number));
        assertEquals(5, list.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void jobDetailFromOverviewShowsJobAppliesAndNotifies() throws Exception {
        start(true);
        View back = activity.findViewById(R.id.back_button);
        // The back button is expected to stay hidden until a screen is stacked, and to hide again
        // once that screen is popped.
        assertEquals(View.GONE, back.getVisibility());
        tap((ListView) page(0, R.id.overviewList), 0);
        assertEquals("Softwareentwickler Java (m/w/d)", text(stacked("job", R.id.job_title), R.id.job_title));
        assertEquals("Anna Beispiel", text(stacked("job", R.id.contact_name), R.id.contact_name));
        ViewGroup bullets = (ViewGroup) stacked("job", R.id.a_detail_bullets);
        assertEquals(3, bullets.getChildCount());
        assertEquals("Agile Arbeitsweise", ((TextView) bullets.getChildAt(1)).getText().toString());
        final ImageView image = (ImageView) stacked("job", R.id.job_company_image);
        // The company image arrives in the background, so this waits, for up to 20 s, until the
        // ImageView has a drawable.
        Host.waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        Host.idleFor(100);
        assertNull(activity.getFragmentManager().findFragmentByTag("job"));
        assertEquals(View.GONE, back.getVisibility());

        tap((ListView) page(0, R.id.overviewList), 1);
        // Mail apply is expected to send an ACTION_SEND intent with the single address; notify-me
        // then pops the job screen and moves the pager to item 6.
        stacked("job", R.id.apply_per_mail_button).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"bewerbung@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        stacked("job", R.id.notify_me_button).performClick();
        Host.idleFor(500);
        assertNull(activity.getFragmentManager().findFragmentByTag("job"));
        assertEquals(6, activity.mViewPager.getCurrentItem());
        controller.pause().stop().destroy();
    }

    @Test
    public void magazinePagesScrollToTopTrackLoadImagesAndOpenVideos() throws Exception {
        // Runs without the server. Selecting page 1 is expected to log its tracker name and load
        // two images in the background.
        start(false);
        activity.mViewPager.setCurrentItem(1, false);
        Host.idleFor(100);
        assertTrue(tracked("magazinseite/Wer wir sind"));
        final ViewGroup images = (ViewGroup) page(1, R.id.page_content_image_container);
        Host.waitFor(() -> images.getChildCount() == 2);

        // Page 2 is scrolled before it is selected; selecting it is expected to scroll it back to
        // the top and log its tracker name.
        ScrollView top = (ScrollView) page(2, R.id.pagetop_all);
        top.scrollTo(0, 300);
        assertEquals(300, top.getScrollY());
        activity.mViewPager.setCurrentItem(2, false);
        Host.idleFor(100);
        assertEquals(0, top.getScrollY());
        assertTrue(tracked("magazinseite/Einblicke"));

        // Video button one opens the URL held in the video1_customize string, and grid item 1
        // opens entry 1 of the youtube_videos array.
        click(1, R.id.button_video_one);
        assertEquals(activity.getString(R.string.video1_customize), started().getDataString());
        tap((AdapterView<?>) page(2, R.id.video_grid_view), 1);
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(activity.getResources().getStringArray(R.array.youtube_videos)[1], video.getDataString());
        controller.pause().stop().destroy();
    }

    @Test
    public void backOnAPageReturnsToOverview() throws Exception {
        // Back on a page other than the overview is expected to return to page 0 without finishing
        // the activity.
        start(false);
        activity.mViewPager.setCurrentItem(3, false);
        Host.idleFor(100);
        activity.onBackPressed();
        Host.idleFor(500);
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // with a screen stacked, back pops it and scrolls the page beneath to its top
        activity.onNavigationHeaderItemClicked(3);
        // The header click stacks the "events" fragment, and the later assertion expects it to be
        // gone. The page beneath is scrolled to 300 so that the reset to 0 is visible.
        activity.mViewPager.setCurrentItem(4, false);
        Host.idleFor(100);
        ScrollView top = (ScrollView) page(4, R.id.pagetop_all);
        top.scrollTo(0, 300);
        assertEquals(300, top.getScrollY());
        activity.onBackPressed();
        Host.idleFor(500);
        assertNull(activity.getFragmentManager().findFragmentByTag("events"));
        assertEquals(0, top.getScrollY());
        assertEquals(4, activity.mViewPager.getCurrentItem());
        controller.pause().stop().destroy();
    }
}
