package com.obrelix.eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.obrelix.eb.fragments.JobFragment;
import com.obrelix.eb.fragments.OverviewFragment;
import com.obrelix.eb.fragments.PageTopFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.resetDataStore();
    }

    @Test
    public void firstStartShowsProfileOverOverviewLaterStartsTheOverview() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idleFor(100);
        MainActivity activity = first.get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("profile"));
        assertTrue(pageAt(activity, 0) instanceof OverviewFragment);
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        activity = second.get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.idleFor(1600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getFragmentManager().findFragmentByTag("profile"));
        assertEquals(0, activity.mViewPager.getCurrentItem());
        second.pause().stop().destroy();
    }

    @Test
    public void pagerHoldsOverviewSixPagesAndJobs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(8, activity.mViewPager.getAdapter().getCount());
        for (int page = 0; page < 8; page++) {
            activity.mViewPager.setCurrentItem(page, false);
            Host.idleFor(100);
            Fragment fragment = pageAt(activity, page);
            assertNotNull("page " + page, fragment.getView());
            if (page == 0) {
                assertTrue(fragment instanceof OverviewFragment);
            } else if (page == 7) {
                assertTrue(fragment instanceof JobFragment);
            } else {
                assertTrue(fragment instanceof PageTopFragment);
            }
        }
        controller.pause().stop().destroy();
    }

    static Fragment pageAt(MainActivity activity, int page) {
        return ((MainActivity.SectionsPagerAdapter) activity.mViewPager.getAdapter()).getRegisteredFragment(page);
    }
}
