/*
 * Base class of the main screen that wires the shared bar, the start dialog and the feed download,
 * leaving page switching to subclasses through showOverviewIntern, showJobsIntern and
 * onChangePage. onCreate registers downloadReceiver and then starts XMLDownloadService for
 * jobs.xml. Each successful result reloads DataStore, refreshes the jobs banner for job files and
 * posts a bus event that the screens pick up. Header clicks either go to the subclass (jobs) or
 * add news and events as stacked fragments over R.id.base_graph_container, which back and
 * checkAndPopBackstack remove again.
 */
package com.obrelix.eb;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.obrelix.eb.customviews.AvailableJobsView;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.NewEventDataAvailableEvent;
import com.obrelix.eb.events.NewJobDataAvailableEvent;
import com.obrelix.eb.fragments.EventsFragment;
import com.obrelix.eb.fragments.NavigationDrawerFragment;
import com.obrelix.eb.fragments.NewsFragment;
import com.obrelix.eb.fragments.ProfileFragment;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.services.XMLDownloadService;
import com.obrelix.eb.util.Config;

/**
 * Base of the main activity: the bar with the back control and the jobs banner, stacked screens
 * over the pager, the start dialog and the feed download.
 */
public abstract class ParentMainActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /* Set once the profile has been shown on a first start (pref "ShowProfile") */
    protected boolean SHOWOVERVIEW;

    /**
     * Created only when SHOWOVERVIEW is true and otherwise null, which is why hideDialog checks
     * for null before dismissing.
     */
    private ProgressDialog startDialog;

    /**
     * Receives the results of {@link XMLDownloadService}: a newly downloaded file refreshes the
     * DataStore, then the screens are told on the bus.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as RESULT_CANCELED, and every code other than RESULT_OK
            // leaves DataStore and the screens untouched. That includes the RESULT_FIRST_USER that
            // FeedTest expects for an unchanged feed.
            if (intent.getIntExtra("result", RESULT_CANCELED) != RESULT_OK) {
                return;
            }
            String path = intent.getStringExtra("filepath");
            // The DataStore is refilled before the event is posted, so subscribers read the new
            // lists; paths with other endings are ignored.
            if (path.endsWith("jobs.xml")) {
                DataStore.getInstance(context).loadJobs(path);
                updateAvailableJobs();
                BusProvider.getInstance().post(new NewJobDataAvailableEvent(path));
            } else if (path.endsWith("events.xml")) {
                DataStore.getInstance(context).loadEvents(path);
                BusProvider.getInstance().post(new NewEventDataAvailableEvent(path));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SHOWOVERVIEW = Config.getConfig().getBoolean("ShowProfile", false);
        if (SHOWOVERVIEW) {
            // The four-argument show gives an indeterminate dialog that the user cannot cancel; it
            // stays up until hideDialog or onDestroy dismisses it.
            startDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.start_loading), true);
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered before startService so the service's first broadcast cannot arrive while
        // nobody listens; only intents with this action reach the receiver.
        registerReceiver(downloadReceiver, new IntentFilter("com.obrelix.eb.services.XMLDownloadService.receiver"));
        Intent download = new Intent(this, XMLDownloadService.class);
        download.putExtra("filename", "jobs.xml");
        startService(download);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate; the dialog is dismissed before the window
        // goes away.
        unregisterReceiver(downloadReceiver);
        hideDialog();
        super.onDestroy();
    }

    public abstract void showOverviewIntern();

    public abstract void showJobsIntern();

    public abstract void onChangePage(int page);

    public void showOverview() {
        showOverviewIntern();
    }

    public void showJobs() {
        showJobsIntern();
    }

    public void showProfileFragment() {
        showStacked(ProfileFragment.newInstance(), "profile");
    }

    /**
     * Adds a screen over the pager; back removes it again.
     */
    private void showStacked(Fragment fragment, String name) {
        // add rather than replace keeps the pager underneath. The tag lets findFragmentByTag find
        // the screen, as FeedTest does with profile and events, and the back-stack entry makes
        // back remove it.
        getFragmentManager().beginTransaction()
                .add(R.id.base_graph_container, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    public void hideDialog() {
        if (startDialog != null && startDialog.isShowing()) {
            startDialog.dismiss();
        }
    }

    /**
     * Removes every stacked screen.
     */
    public void checkAndPopBackstack() {
        FragmentManager fragmentManager = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries at once; the count check
        // skips the call when nothing is stacked.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void showBack() {
        findViewById(R.id.back_button).setVisibility(View.VISIBLE);
    }

    public void hideBack() {
        findViewById(R.id.back_button).setVisibility(View.GONE);
    }

    public void updateAvailableJobs() {
        ((AvailableJobsView) findViewById(R.id.available_jobs_view)).update();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        onChangePage(position);
    }

    @Override
    public void onNavigationHeaderItemClicked(int position) {
        // Positions other than 1 to 3 do nothing; for example, 3 adds an EventsFragment tagged
        // events over the pager.
        switch (position) {
            case 1:
                showJobs();
                break;
            case 2:
                showStacked(NewsFragment.newInstance(), "news");
                break;
            case 3:
                showStacked(EventsFragment.newInstance(), "events");
                break;
        }
    }
}
