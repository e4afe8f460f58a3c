package com.obrelix.eb;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.ShowApplicationTipsJobsEvent;
import com.obrelix.eb.events.ShowJobsEvent;
import com.obrelix.eb.fragments.JobFragment;
import com.obrelix.eb.fragments.OverviewFragment;
import com.obrelix.eb.fragments.PageTopFragment;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.util.Config;
import com.obrelix.eb.util.Tracker;
import com.squareup.otto.Subscribe;

/**
 * Main Activity which hosts all fragments for Application
 */

public class MainActivity extends ParentMainActivity {
	
	/* Logging */
	private static final String TAG = "MainActivity";

	/* Data */
	ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Page Swiper Adapter and Swipe View */
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.fullscreen_content_controls);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		/* Track page views on page change */
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages are numbered 1..pages, so the job view at pages + 1 falls through both
				// branches and is neither scrolled nor tracked.
				int pages = DataStore.getInstance(getBaseContext()).getPages().size();

				/* Scroll Topbar to Top when on First Page */
				if(position == 0) {
					// getChildAt uses child order rather than adapter position, so child 0 is only
					// the overview while that page is still attached first.
					View currentPage = mViewPager.getChildAt(0);
					if(currentPage != null) {
						ScrollView pageTopFragment = ((ScrollView) currentPage.findViewById(R.id.main_topbar_fragment));
						if (pageTopFragment != null) {
							pageTopFragment.scrollTo(0, 0);
						}
					}
				} /* Scroll to Top if not on TitleView or JobView */
				else if(position >= 1 && position <= pages) {
					// This lookup relies on each page view being tagged with its position; an
					// untagged view returns null and the next line throws.
					View currentPage = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
					ScrollView scrollView = ((ScrollView) currentPage.findViewById(R.id.pagetop_all));
					scrollView.scrollTo(0, 0);

					/* Tracking for Pages */
					Tracker.getInstance().trackView("magazinseite/" + getResources().getString(DataStore.getInstance(MainActivity.this).getPageWithNumber(position).titleResource));
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {}

			@Override
			public void onPageScrolled(int i, float v, int i2) {}
		});

		/* SHOW OVERVIEW or PROFILE */
		if(SHOWOVERVIEW) {
			showOverview();
			/* Hide dialog after a delay */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideDialog();
				}
			}, 1500);
		} /* First Start -> Show Profile */
		else  {
			// First start: the profile is shown once, and the flags are set so later starts go
			// straight to the overview.
			SharedPreferences.Editor editor = Config.getConfig().edit();

			showProfileFragment();
			SHOWOVERVIEW = true;
			editor.putBoolean("ShowProfile", true);
			editor.apply();
		}


		/* Checks on backstack changes whether the current page is the job page (result unused) */
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				Fragment possibleFragment = mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
				boolean isJobFragment = possibleFragment instanceof JobFragment;
			}
		});
	}

	@Override
	public void onBackPressed() {
		FragmentManager manager = getFragmentManager();
		// With an empty back stack, back on any page except the overview jumps to the overview
		// instead of leaving the activity.
		if(manager.getBackStackEntryCount() == 0) {
			Fragment topbarFragment = mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
            if (!(topbarFragment instanceof OverviewFragment)) {
				/* Go Back to top of Mainview */
				mViewPager.setCurrentItem(0);
				return;
			}
		} /* Fragment on FragmentBackstack */
		else {
			/* Title Fragment -> Scroll to Top */
			Fragment titleFragment = mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
			if(titleFragment instanceof PageTopFragment) {
				View currentPage = titleFragment.getView();
				currentPage.findViewById(R.id.pagetop_all).scrollTo(0, 0);
			}
		}
		super.onBackPressed();
	}

	/**
	 * Shows Overview and deletes backstack
	 */
	@Override
	public void showOverviewIntern() {
		mViewPager.setCurrentItem(0);
		checkAndPopBackstack();
	}


	/**
	 * Shows JobView and deletes backstack
	 */
	@Override
	public void showJobsIntern() {
		// Jobs sit one past the last magazine page.
		int pages = DataStore.getInstance(this).getPages().size();
		mViewPager.setCurrentItem(pages + 1);
		checkAndPopBackstack();
	}


	@Subscribe public void onShowApplicationTipsJobsEventReceived(ShowApplicationTipsJobsEvent event) {
		Log.d(TAG, "received");

		/* Pop Backstack */
		FragmentManager fragmentManager = getFragmentManager();
		// A null name with INCLUSIVE pops every back stack entry, returning to the bare pager
		// before switching pages.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		/* Set Pageview to the last magazine page */
		onChangePage(DataStore.getInstance(this).getPages().size());
	}

	/* Declared here, as the bus only finds subscribers of the registered class itself */
	@Subscribe public void onShowJobsEventReceived(ShowJobsEvent event) {
		showJobs();
	}


	/**
	 * Adapter for ViewPager
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
		SparseArray<Fragment> registeredFragments = new SparseArray<>();
		private int numberOfPages;

		/**
		 * Constructor
		 */
		public SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			// The page count is read once here, so pages added to the DataStore later are not
			// shown until a new adapter is built.
			numberOfPages = DataStore.getInstance(getBaseContext()).getPages().size();
		}


		/**
		 * Returns Item at specific Index Postion in ViewPager
		 */
		@Override
		public Fragment getItem(int position) {
			if(position == 0) {
				/* Overview Fragment */
				return OverviewFragment.newInstance();
			} else if(position >= 1 && position <= numberOfPages) {
				/* Title Fragment for Page tile */
				return PageTopFragment.newInstance(position);
			} else if(position == numberOfPages + 1) {
				/* Job Fragment */
				return JobFragment.newInstance();
			}

			/* Just in case */
			return null;
		}


		/**
		 * Registers instantiated fragments by position
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Keeps a position-to-fragment map so back handling can inspect the live fragment;
			// super may return a restored instance rather than a new one.
			registeredFragments.put(position, fragment);
			return fragment;
		}


		/**
		 * Important for unregistering ViewPager Fragments
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed before super destroys the fragment, so getRegisteredFragment never hands
			// back a destroyed fragment and returns null for offscreen pages.
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}


		/**
		 * Returns the fragment registered for a position
		 ***/
		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}

		/**
		 * Returns number of pages for ViewPager -> Overview [+1], Pages, Jobs [+1]
		 */
		@Override
		public int getCount() {
			// Position layout: 0 is the overview, 1..numberOfPages are magazine pages,
			// numberOfPages + 1 is the job view. With 5 pages the count is 7 and jobs sit at index
			// 6.
			return numberOfPages + 2;
		}
	}

	@Override
	public void onChangePage(int page) {
		// Out-of-range pages are ignored, so callers may pass any int.
		if(page >= 0 && page < mSectionsPagerAdapter.getCount()) {
			mViewPager.setCurrentItem(page, true);
		}
	}

	/* BUS PROVIDER */
	@Override
	protected void onResume() {
		super.onResume();
		// The bus only delivers events while the activity is resumed; register and unregister must
		// stay paired in onResume and onPause.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}
}
