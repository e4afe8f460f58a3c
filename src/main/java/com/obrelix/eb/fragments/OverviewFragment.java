/*
 * Builds the overview screen with a grid of pages, a video button, a scroll-faded background and
 * one list that switches between jobs, news and events through three headline tabs. Setup runs in
 * onViewCreated and ends by selecting the jobs tab. Each tab handler restyles the headlines, swaps
 * the list adapter and item click listener, and picks the visible button and offline text. The two
 * boolean tab flags are the shared state that lets asynchronous results (news replies and
 * event-bus file updates) decide whether they may replace the list. Bus events arrive only between
 * onResume and onPause, when the fragment is registered.
 */
package com.obrelix.eb.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.VideoActivity;
import com.obrelix.eb.adapter.EventAdapter;
import com.obrelix.eb.adapter.MenuAdapter;
import com.obrelix.eb.adapter.OverviewJobAdapter;
import com.obrelix.eb.adapter.TweetAdapter;
import com.obrelix.eb.customviews.CustomTextView;
import com.obrelix.eb.customviews.ScrollViewExt;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.NewEventDataAvailableEvent;
import com.obrelix.eb.events.NewJobDataAvailableEvent;
import com.obrelix.eb.listener.ScrollViewListener;
import com.obrelix.eb.manager.NewsHandler;
import com.obrelix.eb.manager.SAXParser;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.model.Event;
import com.obrelix.eb.model.Job;
import com.obrelix.eb.util.CommonUtils;
import com.squareup.otto.Subscribe;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * Fragment for the overview activity
 */
public class OverviewFragment extends BaseFragment implements ScrollViewListener,
	NewsHandler.NewsListener {

	/**
	 * Log tag used by the tab handlers and the bus handlers when a browser intent cannot be
	 * resolved, a data file is missing or news is hidden offline.
	 */
	private static final String TAG = "OverviewFragment";

	/**
	 * Used by {@link OverviewFragment} to communicate with the Activity
	 */
	private NavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks;

	/**
	 * {@link ImageView} which contains the background image
	 */
	private ImageView backgroundImageBlur;

	/**
	 * {@link CustomTextView} header
	 */
	private CustomTextView headline1, headline2, headline3;

	/**
	 * Containing {@link ListView} for job, event and news entries
	 */
	private ListView mList;

	/**
	 * {@link TextView} showing a text and information while device is offline or there is no data available
	 */
	private TextView mOfflineText;

	/**
	 * {@link TextView} showing the number of jobs
	 */
	private TextView mJobNumber;

	/**
	 * Background layout of all button elements in the overview fragment
	 */
	private RelativeLayout buttonBackground;

	/**
	 * One of the possible buttons in the overview screen
	 */
	private RelativeLayout jobButton, newsButton, eventsButton;

	/**
	 * Icon beside the buttons; each tab handler swaps its drawable to match the selected tab.
	 */
	private ImageView arrow;

	/**
	 * Used to determine which list should be filled with an event
	 */
	private boolean isNewsListViewVisible, isEventsListVisible;
	

	/**
	 * Static factory; it only calls the empty constructor, which the platform also needs to
	 * recreate the fragment.
	 */
	public static OverviewFragment newInstance() {
		return new OverviewFragment();
	}

	public OverviewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_overview, container, false);
	}

	@Override
	public String getName() {
		return "\u00fcbersicht";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The grid lists the DataStore pages without the drawer's extra flag; grid position p
		// selects drawer item p + 1, so position 0 selects item 1.
		GridView gridView = (GridView) view.findViewById(R.id.gridView1);
		gridView.setAdapter(new MenuAdapter(this.getActivity(),
			R.layout.drawer_list_item, DataStore.getInstance(getActivity()).getPages(), false));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCallbacks.onNavigationDrawerItemSelected(position + 1);
			}
		});

		/*
		 * create background
		 */
		backgroundImageBlur = (ImageView) view.findViewById(R.id.backgroundImageBlur);
		// Scroll changes drive onScrollChanged, which fades the blurred background in.
		ScrollViewExt scrollView = (ScrollViewExt) view.findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);
		// With no background drawable, setup stops here: the list, buttons and headlines stay
		// null, no tab is selected, and the bus handlers return early on the null list.
		if(backgroundImageBlur.getDrawable() == null) {
			return;
		}

		/*
		 * set onClickListener for button to start videoView
		 */
		view.findViewById(R.id.videoButton)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(getActivity(), VideoActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_left_outAn);
				}
			});

		/*
		* find list and text view
		*/
		mList = (ListView) view.findViewById(R.id.overviewList);
		mOfflineText = (TextView) view.findViewById(R.id.offlineTextView);

		/*
		  * find headlines
		  */
		headline1 = (CustomTextView) view.findViewById(R.id.headline1);
		headline2 = (CustomTextView) view.findViewById(R.id.headline2);
		headline3 = (CustomTextView) view.findViewById(R.id.headline3);

		jobButton = (RelativeLayout) view.findViewById(R.id.jobButton);
		newsButton = (RelativeLayout) view.findViewById(R.id.newsButton);
		eventsButton = (RelativeLayout) view.findViewById(R.id.eventsButton);
		buttonBackground = (RelativeLayout) view.findViewById(R.id.buttonBackground);
		
		// The events count label is filled only when the store already holds an event list; the
		// events bus handler refreshes it later.
		if(DataStore.getInstance(getActivity()).getEvents() != null) {
			((TextView) view.findViewById(R.id.events_number))
				.setText(DataStore.getInstance(getActivity()).getEvents().size() + "");
		}

		arrow = (ImageView) view.findViewById(R.id.overviewArrow);

		// The three buttons report header items 1, 2 and 3 to the hosting activity, matching the
		// jobs, news and events tabs.
		jobButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onNavigationHeaderItemClicked(1);
			}
		});

		newsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onNavigationHeaderItemClicked(2);
			}
		});

		eventsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallbacks.onNavigationHeaderItemClicked(3);
			}
		});

		// The job count is kept in a field because the jobs tab and the jobs bus handler rewrite
		// it after setup.
		mJobNumber = ((TextView) view.findViewById(R.id.job_number));
		if (DataStore.getInstance(getActivity()).getJobs() != null) {
			mJobNumber.setText(DataStore.getInstance(getActivity()).getJobs().size() + "");
		}

		headline1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onHeadLine1Clicked();
			}
		});

		headline2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selecting the news tab sets the news flag before any news reply can be handled,
				// then requests news again with this fragment as listener.
				onHeadline2Clicked();
				DataStore.getInstance(getActivity()).getNews(OverviewFragment.this);
			}
		});

		headline3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onHeadLine3Clicked();
			}
		});

		// Must run after every view field above is assigned, because it writes to the list,
		// buttons, arrow and offline text; it makes jobs the initially selected tab.
		onHeadLine1Clicked(); // fill list with content
		updateView();
		
		if(savedInstanceState==null) { // only animate on first creation
			final Animation animationBlur = AnimationUtils.loadAnimation(getActivity(), R.anim.in_overview_from_left);
			scrollView.startAnimation(animationBlur);
	
			final Animation animationVideo = AnimationUtils.loadAnimation(getActivity(), R.anim.in_overview_from_left_delayed);
			view.findViewById(R.id.videoButton).startAnimation(animationVideo);
	
			final Animation animationGrid = AnimationUtils.loadAnimation(getActivity(), R.anim.in_overview_from_right);
			view.findViewById(R.id.gridView1).startAnimation(animationGrid);
		}
	}

	/**
	 * Selects the jobs tab: it highlights headline 1, shows the stored jobs in the list, and
	 * clears both flags so later news replies and event updates leave the list alone.
	 */
	private void onHeadLine1Clicked() {

		headline1.setTextColor(getResources().getColor(R.color.color1));
		headline1.setFont("E+H_SansReg");
		headline2.setTextColor(getResources().getColor(R.color.color3));
		headline2.setFont("E+H_SansLig");
		headline3.setTextColor(getResources().getColor(R.color.color3));
		headline3.setFont("E+H_SansLig");

		// The empty checks below require the store to return a non-null list here.
		final ArrayList<Job> jobs = DataStore.getInstance(getActivity()).getJobs();
		final OverviewJobAdapter jobAdapter = new OverviewJobAdapter(getActivity(), 0, jobs);
		mList.setAdapter(jobAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Job ids come from the adapter built above, so clicks stay tied to the list that
				// is shown.
				int jobID = jobAdapter.getItem(position).getId();
				openDetailForJob(jobID);
			}
		});

		newsButton.setVisibility(View.GONE);
		eventsButton.setVisibility(View.GONE);
		
		arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_navi_job));
		// Online and offline differ only in the message shown for an empty job list; a non-empty
		// list is shown with its count either way.
		if (!CommonUtils.isConnectingToInternet()) {
			if (jobs.isEmpty()) {
				mOfflineText.setVisibility(View.VISIBLE);
				mOfflineText.setText(getActivity().getString(R.string.offline_no_data_jobs));
				mList.setVisibility(View.GONE);
				jobButton.setVisibility(View.GONE);
				buttonBackground.setVisibility(View.GONE);
			} else {
				mOfflineText.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				jobButton.setVisibility(View.VISIBLE);
				buttonBackground.setVisibility(View.VISIBLE);
				mJobNumber.setText("" + DataStore.getInstance(getActivity()).getJobs().size());
			}
		} else {
			if(jobs.isEmpty()) {
				mOfflineText.setVisibility(View.VISIBLE);
				mOfflineText.setText(getActivity().getString(R.string.no_jobs_offers));
				mList.setVisibility(View.GONE);
				jobButton.setVisibility(View.GONE);
				buttonBackground.setVisibility(View.GONE);
			} else {
				mOfflineText.setVisibility(View.GONE);
				mList.setVisibility(View.VISIBLE);
				jobButton.setVisibility(View.VISIBLE);
				buttonBackground.setVisibility(View.VISIBLE);
				mJobNumber.setText("" + DataStore.getInstance(getActivity()).getJobs().size());
			}
		}
		this.isNewsListViewVisible = false;
		this.isEventsListVisible = false;
	}

	/**
	 * Selects the news tab; the list keeps its current adapter until onNewsReceived installs a
	 * tweet adapter.
	 */
	private void onHeadline2Clicked() {
		// Flags are set first so that onNewsReceived, which drops lists while the news flag is
		// false, accepts the reply even if it arrives during the getNews call below.
		this.isNewsListViewVisible = true;
		this.isEventsListVisible = false;
		

		headline1.setTextColor(getResources().getColor(R.color.color3));
		headline1.setFont("E+H_SansLig");
		headline2.setTextColor(getResources().getColor(R.color.color1));
		headline2.setFont("E+H_SansReg");
		headline3.setTextColor(getResources().getColor(R.color.color3));
		headline3.setFont("E+H_SansLig");

		DataStore.getInstance(getActivity()).getNews(this);

		jobButton.setVisibility(View.GONE);
		eventsButton.setVisibility(View.GONE);
		
		arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_navi_news));
		// Unlike jobs and events, news has no offline fallback: without a connection the list is
		// hidden and only the offline text shows.
		if (CommonUtils.isConnectingToInternet()) {
			mOfflineText.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			newsButton.setVisibility(View.VISIBLE);
			buttonBackground.setVisibility(View.VISIBLE);
		} else {
			mOfflineText.setVisibility(View.VISIBLE);
			mOfflineText.setText(getActivity().getString(R.string.offline_text));
			Log.d(TAG, "set News invisible");
			mList.setVisibility(View.GONE);
			newsButton.setVisibility(View.GONE);
			buttonBackground.setVisibility(View.GONE);
		}
	}

	/**
	 * Selects the events tab, lists the stored events and sets the events flag so the events bus
	 * handler may replace this list.
	 */
	private void onHeadLine3Clicked() {
		headline1.setTextColor(getResources().getColor(R.color.color3));
		headline1.setFont("E+H_SansLig");
		headline2.setTextColor(getResources().getColor(R.color.color3));
		headline2.setFont("E+H_SansLig");
		headline3.setTextColor(getResources().getColor(R.color.color1));
		headline3.setFont("E+H_SansReg");
		
		final ArrayList<Event> events = DataStore.getInstance(getActivity()).getEvents();
		EventAdapter adapter = new EventAdapter(getActivity(), events, true);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked entry is read from the store at click time, so it matches the list
				// only while the store still holds the list given to the adapter.
				Event entry = DataStore.getInstance(getActivity()).getEvents().get(
					position);
				String rawUri = entry.getUrl().trim();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUri));
				// resolveActivity is checked first so a URL that no installed app can open is
				// logged instead of starting an activity that cannot be resolved.
				if (browserIntent.resolveActivity(getActivity().getPackageManager())  != null) {
					getActivity().startActivity(browserIntent);
				} else {
					Log.d(TAG, "No Intent available");
				}
			}
		});

		jobButton.setVisibility(View.GONE);
		newsButton.setVisibility(View.GONE);
		
		arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_navi_dates));
		// Events stay visible offline when cached entries exist; only an offline, empty store
		// shows the offline text.
		if (CommonUtils.isConnectingToInternet() || !events.isEmpty()) {
			mOfflineText.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			eventsButton.setVisibility(View.VISIBLE);
			buttonBackground.setVisibility(View.VISIBLE);
		} else {
			mOfflineText.setVisibility(View.VISIBLE);
			mOfflineText.setText(getActivity().getString(R.string.offline_text));
			mList.setVisibility(View.GONE);
			eventsButton.setVisibility(View.GONE);
			buttonBackground.setVisibility(View.GONE);
		}

		this.isNewsListViewVisible = false;
		this.isEventsListVisible = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the drawer callbacks; every grid and button click
		// routes through them.
		try {
			mCallbacks = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the activity reference so the fragment holds none after detaching.
		mCallbacks = null;
	}
	
	/**
	 * Receives news from the store; it installs the tweets only while the news tab is selected,
	 * and an empty list leaves the current content unchanged.
	 */
	@Override
	public void onNewsReceived(List<Status> list) {
		if( list.isEmpty()) { return;}
		if (!this.isNewsListViewVisible)  { return; }
		final TweetAdapter tweetAdapter = new TweetAdapter(getActivity(), list, true);
		mList.setAdapter(tweetAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id for the row is passed to NewsHandler.getTweetUrl to build
				// the link that is opened.
				String urlString = NewsHandler.getTweetUrl(tweetAdapter.getItemId(position));
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
				getActivity().startActivity(myIntent);
			}
		});

		// set number of news in actionbar
		TextView twitterNumber = (TextView) getActivity().findViewById(R.id.twitterNumber);
		twitterNumber.setText(list.size() + "");

		// The list is shown only when online, matching onHeadline2Clicked, which hides it offline.
		if (CommonUtils.isConnectingToInternet()) {
			mList.setVisibility(View.VISIBLE);
			mOfflineText.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the job detail on top of the overview in the base container instead of replacing it,
	 * and puts the transaction on the back stack under "job" so Back removes the detail again.
	 */
	private void openDetailForJob(int jobID) {
		final FragmentManager fm = getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.base_graph_container, JobDetailFragment.newInstance(jobID), "job");
		ft.addToBackStack("job");
		ft.commit();
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
		// Scroll offset maps linearly to background opacity and is clamped at 1: y = 250 gives
		// 0.25, and any y of 1000 or more gives full opacity.
		float alpha = y/1000f;
		if (alpha > 1.0f) {
			alpha = 1.0f;
		}
		backgroundImageBlur.setAlpha(alpha);
	}

	/**
	 * Called through the event bus when a new events file is written; the file is parsed and shown
	 * only if the events tab is selected, while the count label is updated in any case.
	 */
	@Subscribe public void onNewEventDataAvailableReceived(NewEventDataAvailableEvent event) {
		// Setup stops early when the background has no drawable; then there is no list to update.
		if (mList == null) {
			return;
		}
		final String absoluteFileUrl = event.getAbsoluteFileUrl();
		
		try {
			final InputStream in = new FileInputStream(absoluteFileUrl);
			// The parsed list is used directly for the adapter and the click handler, so clicks
			// refer to this file's events and not to the store's.
			final ArrayList<Event> events = (ArrayList<Event>) SAXParser.parseEvents(in);
			if(this.isEventsListVisible) {
				mList.setAdapter(new EventAdapter(getActivity(), events, true));
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Event entry = events.get(position);
						String rawUri = entry.getUrl();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawUri));
						if (browserIntent.resolveActivity(getActivity().getPackageManager())  != null) {
							getActivity().startActivity(browserIntent);
						} else {
							Log.d(TAG, "No Intent available");
						}
					}
				});
				eventsButton.setVisibility(View.VISIBLE);
				buttonBackground.setVisibility(View.VISIBLE);
			}
			((TextView) getView().findViewById(R.id.events_number))
				.setText(DataStore.getInstance(getActivity()).getEvents().size() + "");
			
		} catch (FileNotFoundException e) {
			// A missing file is only logged; the steps after the catch still run and show the list
			// with its previous adapter.
			Log.v(TAG, "file not available");
			e.printStackTrace();
		}
		
		// These run whatever tab is selected, so the list becomes visible and the offline text is
		// hidden even on the news tab.
		mOfflineText.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
		mList.invalidate();
	}

	/**
	 * Called through the event bus when a new jobs file is written; unlike the events handler, it
	 * does not check the tab flags and always installs the parsed jobs.
	 */
	@Subscribe public void onNewJobDataAvailableReceived(NewJobDataAvailableEvent event) {
		// Setup stops early when the background has no drawable; then there is no list to update.
		if (mList == null) {
			return;
		}
		final String absoluteFileUrl = event.getAbsoluteFileUrl();
		try {
			final InputStream in = new FileInputStream(absoluteFileUrl);
			final ArrayList<Job> jobs = (ArrayList<Job>) SAXParser.parseJobs(in);
			final OverviewJobAdapter jobAdapter = new OverviewJobAdapter(getActivity(), 0, jobs);
			mList.setAdapter(jobAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
					int jobID = jobAdapter.getItem(position).getId();
					openDetailForJob(jobID);
				}
			});
			// As with events, the count is taken from the store's job list rather than the parsed
			// one.
			mJobNumber.setText("" + DataStore.getInstance(getActivity()).getJobs().size());
		} catch (FileNotFoundException e) {
			Log.v(TAG, "file not available");
			e.printStackTrace();
		}
		
		// The job button and its background are shown after the catch, so they appear even when
		// the file could not be read.
		jobButton.setVisibility(View.VISIBLE);
		buttonBackground.setVisibility(View.VISIBLE);
		mOfflineText.setVisibility(View.GONE);
		
		mList.setVisibility(View.VISIBLE);
		mList.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration makes the bus deliver both @Subscribe handlers; updates posted while paused
		// are not received by this fragment.
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the register in onResume, so the fragment is registered
		// only while resumed.
		BusProvider.getInstance().unregister(this);
	}

	public void updateView() {
	}
}
