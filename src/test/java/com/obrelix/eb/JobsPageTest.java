/*
 * Tests the jobs page at pager item 7 of MainActivity, fed by the stub server's job feed and
 * filtered by the country stored in Config. Each test clears DataStore's static instance field,
 * starts the stub server (Host.startServer returns at once if it is already running), and presets
 * ShowProfile and Country before the activity is built. Host.runDownload then runs the
 * XMLDownloadService that the activity started. The tests drive the page's search field, country
 * and city spinners and reset and apply buttons, and read the open-positions text and list count.
 * ProfileTest's static helpers and StartTest.pageAt reach the page and wait on it.
 */
package com.obrelix.eb;

import static com.obrelix.eb.ProfileTest.entries;
import static com.obrelix.eb.ProfileTest.select;
import static com.obrelix.eb.ProfileTest.settle;
import static com.obrelix.eb.ProfileTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JobsPageTest {

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
        Host.startServer();
        // These settings are written before buildActivity, so the activity already sees them
        // during setup; both tests expect Schweiz to be the preselected country.
        Config.getConfig().edit().putBoolean("ShowProfile", true).putString("Country", "Schweiz").commit();
    }

    @Test
    public void jobsPageStartsFromProfileSearchesFiltersResetsAndOpensTappedJob() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Host.runDownload throws if setup started no service, so the jobs data is loaded before
        // the page is opened.
        Host.runDownload();
        MainActivity activity = controller.get();
        activity.mViewPager.setCurrentItem(7);
        settle();
        View page = StartTest.pageAt(activity, 7).getView();
        ListView list = (ListView) page.findViewById(R.id.jobListView);
        TextView open = (TextView) page.findViewById(R.id.openJobsText);
        EditText search = (EditText) page.findViewById(R.id.jobSearchInputText);
        Spinner country = (Spinner) page.findViewById(R.id.countrySpinner);
        Spinner city = (Spinner) page.findViewById(R.id.citySpinner);
        // With Country Schweiz, the page is expected to list 2 jobs and to offer only "Alle
        // Städte" and "Zürich" as cities.
        waitForText(open, "2 offene Positionen");
        assertEquals(2, list.getCount());
        assertEquals("Schweiz", country.getSelectedItem());
        assertEquals(Arrays.asList("Alle Städte", "Zürich"), entries(city));
        // Clicking the filter view comes before the spinner selection; once a city is chosen, the
        // country spinner is expected to be disabled.
        page.findViewById(R.id.jobFilterView).performClick();
        select(city, 1);
        assertFalse(country.isEnabled());
        search.setText("elektronik");
        waitForText(open, "1 offene Positionen");
        assertEquals(1, list.getCount());

        // Reset is expected to clear the search, show all 9 jobs, re-enable the country spinner
        // and offer 6 cities, while the stored Country stays Schweiz.
        page.findViewById(R.id.resetFilters).performClick();
        settle();
        waitForText(open, "9 offene Positionen");
        assertEquals(9, list.getCount());
        assertEquals("", search.getText().toString());
        assertTrue(country.isEnabled());
        assertEquals(6, city.getCount());
        assertEquals("Schweiz", Config.getConfig().getString("Country", null));
        // A second reset, made after picking a city, is expected to put the city spinner back to
        // its first entry.
        select(city, 1);
        page.findViewById(R.id.resetFilters).performClick();
        settle();
        assertEquals(0, city.getSelectedItemPosition());
        assertTrue(country.isEnabled());

        // The search for "Vertrieb" matches 3 jobs, and the country at spinner index 2 narrows
        // them to 1; applying the filter collapses the panel but keeps that single result.
        search.setText("Vertrieb");
        waitForText(open, "3 offene Positionen");
        select(country, 2);
        waitForText(open, "1 offene Positionen");
        page.findViewById(R.id.applyFilter).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.jobFilterExpandableView).getVisibility());
        assertEquals(1, list.getCount());
        // Clicking the remaining row stacks a fragment tagged "jobdetail" that shows that job's
        // title.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle();
        View detail = activity.getFragmentManager().findFragmentByTag("jobdetail").getView();
        assertEquals("Praktikum Vertrieb (m/w/d)", ((TextView) detail.findViewById(R.id.job_title)).getText().toString());
        controller.pause().stop().destroy();
    }

    /**
     * Here the jobs page is opened from the banner before any data exists, so the page must pick
     * up the download that finishes afterwards.
     */
    @Test
    public void bannerTapShowsJobsPageThatFollowsNewDataAndLinksTheTips() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.available_jobs_view).performClick();
        settle();
        assertEquals(7, activity.mViewPager.getCurrentItem());
        View page = StartTest.pageAt(activity, 7).getView();

        Host.runDownload();
        settle();
        waitForText((TextView) page.findViewById(R.id.openJobsText), "2 offene Positionen");
        assertEquals(2, ((ListView) page.findViewById(R.id.jobListView)).getCount());
        assertEquals("Schweiz", ((Spinner) page.findViewById(R.id.countrySpinner)).getSelectedItem());
        // The tips link is expected to move the pager to item 6.
        page.findViewById(R.id.applicationTips).performClick();
        settle();
        assertEquals(6, activity.mViewPager.getCurrentItem());
        controller.pause().stop().destroy();
    }
}
