package com.obrelix.eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrelix.eb.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
        Host.startServer();
    }

    @Test
    public void profileSavesChoicesCountsJobsResetsAndApplyShowsJobsPage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.runDownload();
        MainActivity activity = controller.get();
        View profile = activity.getFragmentManager().findFragmentByTag("profile").getView();
        Spinner country = (Spinner) profile.findViewById(R.id.country_spinner_profile);
        Spinner position = (Spinner) profile.findViewById(R.id.position_spinner_profile);
        Spinner employment = (Spinner) profile.findViewById(R.id.employment_spinner_profile);
        Spinner city = (Spinner) profile.findViewById(R.id.city_spinner_profile);
        TextView count = (TextView) profile.findViewById(R.id.no_of_open_jobs);
        TextView banner = (TextView) activity.findViewById(R.id.available_jobs_text);
        SharedPreferences prefs = Config.getConfig();
        waitForText(count, "9 offene Stellen");
        assertEquals(Arrays.asList("Alle Länder", "Deutschland", "Frankreich", "Schweiz"), entries(country));
        assertEquals(Arrays.asList("Alle Positionen", "Entwicklung", "Produktion", "Vertrieb"), entries(position));
        assertEquals(Arrays.asList("Alle Anstellungsarten", "Praktikum", "Teilzeit", "Vollzeit"), entries(employment));
        assertEquals(Arrays.asList("Alle Städte", "Hamburg", "Lyon", "München", "Paris", "Zürich"), entries(city));

        select(country, 3);
        assertEquals("Schweiz", prefs.getString("Country", null));
        waitForText(count, "2 offene Stellen");
        assertEquals("2 Jobs passen zu deinem Profil", banner.getText().toString());
        assertEquals(Arrays.asList("Alle Städte", "Zürich"), entries(city));
        select(position, 3);
        assertEquals("Vertrieb", prefs.getString("Position", null));
        waitForText(count, "1 offene Stellen");
        select(employment, 2);
        assertEquals("Teilzeit", prefs.getString("Employment", null));
        waitForText(count, "0 offene Stellen");
        select(employment, 3);
        select(city, 1);
        assertEquals("Zürich", prefs.getString("City", null));
        waitForText(count, "1 offene Stellen");
        assertFalse(country.isEnabled());

        profile.findViewById(R.id.reset_filter_profile).performClick();
        settle();
        for (String key : new String[]{"Country", "Position", "Employment", "City"}) {
            assertNull(key, prefs.getString(key, null));
        }
        waitForText(count, "9 offene Stellen");
        assertEquals(6, city.getCount());
        assertTrue(country.isEnabled());

        select(country, 1);
        waitForText(count, "4 offene Stellen");
        profile.findViewById(R.id.apply_filters).performClick();
        Host.idleFor(500);
        assertNull(activity.getFragmentManager().findFragmentByTag("profile"));
        assertEquals(7, activity.mViewPager.getCurrentItem());
        View jobs = StartTest.pageAt(activity, 7).getView();
        assertEquals(4, ((ListView) jobs.findViewById(R.id.jobListView)).getCount());
        controller.pause().stop().destroy();
    }

    /**
     * Selects an entry and runs the main looper until the screen is still; fails on a screen that
     * keeps changing itself.
     */
    static void select(Spinner spinner, int i) {
        spinner.setSelection(i);
        settle();
    }

    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int n = 0; !looper.isIdle(); n++) {
            assertTrue("screen keeps changing", n < 100);
            looper.runOneTask();
        }
    }

    static void waitForText(TextView view, String text) throws Exception {
        try {
            Host.waitFor(() -> text.equals(view.getText().toString()));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + text + " but was " + view.getText());
        }
    }

    static List<String> entries(Spinner spinner) {
        Adapter adapter = spinner.getAdapter();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(adapter.getItem(i).toString());
        }
        return list;
    }
}
