/*
 * Profile screen where the user narrows the job list by country, position, employment type and
 * city, each chosen in a spinner whose saved value lives in the Config preferences. `onCreateView`
 * binds the views, then `onViewCreated` loads the stored jobs into a `JobListFilter` in profile
 * mode, fills the spinners and restores the saved selections. Every spinner change goes through
 * `onItemSelected`, which reads all four spinners, updates the filter, writes the preferences and
 * posts a `FilterSetEvent`. Only between `onResume` and `onPause` is the fragment on the Otto bus,
 * where it runs the filter, refreshes the open-jobs count and reloads on new job data.
 */
package com.obrelix.eb.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrelix.eb.MainActivity;
import com.obrelix.eb.R;
import com.obrelix.eb.customviews.CustomTextView;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.FilterSetEvent;
import com.obrelix.eb.events.NewJobDataAvailableEvent;
import com.obrelix.eb.events.ProfileJobsFilteredEvent;
import com.obrelix.eb.manager.SAXParser;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.model.Job;
import com.obrelix.eb.model.JobListFilter;
import com.obrelix.eb.util.CommonUtils;
import com.obrelix.eb.util.Config;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Fragment profile to set all filters
 */
public class ProfileFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Built from JobFragment, so this class's log lines appear under that class's tag.
     */
    private static final String TAG = JobFragment.class.getSimpleName();

    private ImageView resetFilters;
    private TextView mOfflineText;

    private View content;
    private Button applyFilter;

    private TextView openJobs;

    private Spinner countrySpinner;
    private Spinner citySpinner;
    private Spinner positionSpinner;
    private Spinner employmentSpinner;

    /**
     * Created in `onViewCreated`, which runs before `onResume` registers the bus handlers, so
     * those handlers always find it set.
     */
    private JobListFilter filter;
    /**
     * Replaced by the DataStore list in `onViewCreated` and again when new job data arrives.
     */
    private ArrayList<Job> jobs = new ArrayList<>();

    /**
     * Create new fragment instance
     *
     * @return profile fragment instance
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; the fragment manager attaches the
        // view itself.
        content = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run here, because `onViewCreated` sets a click listener on `applyFilter`, which is
        // assigned in `bindView`.
        bindView();
        return content;
    }

    private void bindView() {
        positionSpinner = (Spinner) content.findViewById(R.id.position_spinner_profile);
        countrySpinner = (Spinner) content.findViewById(R.id.country_spinner_profile);
        employmentSpinner = (Spinner) content.findViewById(R.id.employment_spinner_profile);
        citySpinner = (Spinner) content.findViewById(R.id.city_spinner_profile);
        applyFilter = (Button) content.findViewById(R.id.apply_filters);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        jobs = DataStore.getInstance(getActivity()).getJobs();
        filter = new JobListFilter(jobs);
        // Marks this filter as the profile filter rather than the job list's own filter.
        filter.setIsProfile(true);

        applyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJobs();
            }
        });

        mOfflineText = (TextView) view.findViewById(R.id.offline_text);
        openJobs = (TextView) view.findViewById(R.id.no_of_open_jobs);

        resetFilters = (ImageView) view.findViewById(R.id.reset_filter_profile);

        resetFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilter();
            }
        });

        // The offline message shows only with no connection and nothing cached; offline with 12
        // stored jobs still shows the open-jobs line.
        if (!CommonUtils.isConnectingToInternet() && (jobs.isEmpty())) {
            mOfflineText.setVisibility(View.VISIBLE);
            openJobs.setVisibility(View.GONE);
        } else {
            mOfflineText.setVisibility(View.GONE);
            openJobs.setVisibility(View.VISIBLE);
        }

        // `updateFilter` repeats the adapter binding and selection restore done by `setSpinners`,
        // without touching the reset listener.
        setSpinners();
        updateFilter();
    }

    /**
     * Calls the Main Activity to show all jobs
     */
    void showJobs() {
        // The cast is only valid inside MainActivity; elsewhere the request is logged and dropped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateAvailableJobs();
            ((MainActivity) getActivity()).showJobs();
        } else {
            Log.w(TAG, "cannot cast to MainActivity");
        }
    }

    /**
     * Fills the country, position, employment type and city spinners and selects the stored values
     */
    public void setSpinners() {
        // Null when no country was saved, and `equals(null)` is false, so the country spinner
        // stays on index 0.
        String lastCountry = Config.getConfig().getString("Country", null);

        ArrayAdapter<String> adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.COUNTRY);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        countrySpinner.setAdapter(adapter);

        // The loop does not break, so if a value appears twice, the last matching index is
        // selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(lastCountry)) {
                countrySpinner.setSelection(i);
            }
        }
        countrySpinner.setOnItemSelectedListener(this);

        adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.POSITION);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        positionSpinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(Config.getConfig().getString("Position", null))) {
                positionSpinner.setSelection(i);
            }
        }
        positionSpinner.setOnItemSelectedListener(this);

        adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.EMPLOYMENT_TYPE);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        employmentSpinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(Config.getConfig().getString("Employment", null))) {
                employmentSpinner.setSelection(i);
            }
        }
        employmentSpinner.setOnItemSelectedListener(this);

        // The city list is limited to the saved country, so a saved city outside that country is
        // not reselected.
        adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.CITY, lastCountry);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        citySpinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(Config.getConfig().getString("City", null))) {
                citySpinner.setSelection(i);
            }
        }
        citySpinner.setOnItemSelectedListener(this);

        // Replaces the listener set in `onViewCreated`; this one only moves the spinners to index
        // 0 and leaves `filter.resetData()` uncalled.
        resetFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                employmentSpinner.setSelection(0);
                positionSpinner.setSelection(0);
                countrySpinner.setSelection(0);
                citySpinner.setSelection(0);
            }
        });

    }

    /**
     * Same steps as the first half of `setSpinners`: it rebuilds all four adapters from the saved
     * preferences and restores each selection.
     */
    private void updateFilter() {
        String lastCountry = Config.getConfig().getString("Country", null);

        ArrayAdapter<String> adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.COUNTRY);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        countrySpinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(lastCountry)) {
                countrySpinner.setSelection(i);
            }
        }
        countrySpinner.setOnItemSelectedListener(this);

        adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.POSITION);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        positionSpinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(Config.getConfig().getString("Position", null))) {
                positionSpinner.setSelection(i);
            }
        }
        positionSpinner.setOnItemSelectedListener(this);

        adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.EMPLOYMENT_TYPE);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        employmentSpinner.setAdapter(adapter);

        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(Config.getConfig().getString("Employment", null))) {
                employmentSpinner.setSelection(i);
            }
        }
        employmentSpinner.setOnItemSelectedListener(this);

        adapter = CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.CITY, lastCountry);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        citySpinner.setAdapter(adapter);


        for (int i = 0; i < adapter.getCount(); i++) {
            String item = adapter.getItem(i);
            if (item.equals(Config.getConfig().getString("City", null))) {
                citySpinner.setSelection(i);
            }
        }

        citySpinner.setOnItemSelectedListener(this);

    }

    /**
     * Resets all filters
     */
    public void resetFilter() {
        // Index 0 is the "nothing chosen" entry, since `onItemSelected` treats only positions
        // above 0 as a selection; each change can fire `onItemSelected`, which then saves nulls.
        employmentSpinner.setSelection(0);
        positionSpinner.setSelection(0);
        countrySpinner.setSelection(0);
        citySpinner.setSelection(0);
        filter.resetData();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String position = null;
        String employmentType = null;
        String city = null;
        String country=null;

        // Enabled again on each call and disabled at the city block while a city is chosen, so the
        // country stays locked until the city returns to index 0.
        countrySpinner.setEnabled(true);
        if (countrySpinner.getSelectedItemPosition() > 0) {
            country = countrySpinner.getSelectedItem().toString();
            countrySpinner.setBackgroundResource(R.drawable.white);
            // `view` is the selected row of the spinner that fired, so each block recolours that
            // row rather than its own spinner's row.
            if (view != null)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.black));
            // With no city chosen yet, the city list is narrowed to the selected country when the
            // country itself changed (a new city adapter selects again).
            if (citySpinner.getSelectedItemPosition() == 0 && adapterView == countrySpinner)
                citySpinner.setAdapter(CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.CITY, country));
        } else {
            countrySpinner.setBackgroundResource(R.drawable.grey);
            // The id check limits greying to the row of the spinner this block handles.
            if (view != null && view.getId() == R.id.country)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.grey));
            // When the country is cleared after one was saved, the city list goes back to every
            // city, without a country argument.
            if(Config.getConfig().getString("Country", null)!=null)
                citySpinner.setAdapter(CommonUtils.getArrayAdapterForCategory(getActivity(), CommonUtils.ArrayAdapterCategories.CITY));
        }

        if (positionSpinner.getSelectedItemPosition() > 0) {
            position = positionSpinner.getSelectedItem().toString();
            positionSpinner.setBackgroundResource(R.drawable.white);
            if (view != null)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.black));
        } else {
            positionSpinner.setBackgroundResource(R.drawable.grey);
            if (view != null && view.getId() == R.id.position)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.grey));
        }

        if (employmentSpinner.getSelectedItemPosition() > 0) {
            employmentType = employmentSpinner.getSelectedItem().toString();
            employmentSpinner.setBackgroundResource(R.drawable.white);
            if (view != null)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.black));
        } else {
            employmentSpinner.setBackgroundResource(R.drawable.grey);
            if (view != null && view.getId() == R.id.employment_type)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.grey));
        }

        if (citySpinner.getSelectedItemPosition() > 0) {
            countrySpinner.setEnabled(false);
            city = citySpinner.getSelectedItem().toString();
            citySpinner.setBackgroundResource(R.drawable.white);
            if (view != null)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.black));
        } else {
            citySpinner.setBackgroundResource(R.drawable.grey);
            if (view != null && view.getId() == R.id.city)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.grey));
        }

        // A spinner left at index 0 passes null here, as its local stays null.
        filter.setCountryFilter(country);
        filter.setPositionFilter(position);
        filter.setEmploymentTypeFilter(employmentType);
        filter.setCityFilter(city);

        // apply() writes in the background. The values are already in memory for
        // produceCurrentFilter and the next setSpinners call.
        SharedPreferences.Editor editor = Config.getConfig().edit();
        editor.putString("Country", country);
        editor.putString("Position", position);
        editor.putString("Employment", employmentType);
        editor.putString("City", city);
        editor.apply();

        // The reset icon is hidden only when all four spinners are at index 0; any single choice
        // shows it.
        if (countrySpinner.getSelectedItemPosition() == 0 && employmentSpinner.getSelectedItemPosition() == 0 && positionSpinner.getSelectedItemPosition() == 0 && citySpinner.getSelectedItemPosition() == 0)
            resetFilters.setVisibility(View.INVISIBLE);
        else
            resetFilters.setVisibility(View.VISIBLE);
        // Otto delivers on the posting thread, so `onFilterSetEventReceived` in this fragment runs
        // the filter before the DataStore call below.
        BusProvider.getInstance().post(
                new FilterSetEvent(country, position, employmentType, city)
        );
        // Uses the no-argument `getInstance`, so the DataStore must already exist, as it does
        // after `onViewCreated` calls `getInstance(getActivity())`.
        DataStore.getInstance().setAvailableJobsForProfile();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateAvailableJobs();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    @Subscribe
    public void onNewJobDataAvailableReceived(NewJobDataAvailableEvent event) {
        // Rebuilds the spinner adapters so their entries reflect the new data.
        setSpinners();

        String url = event.getAbsoluteFileUrl();

        try {
            jobs = (ArrayList<Job>) SAXParser.parseJobs(new FileInputStream(url));
        } catch (FileNotFoundException e) {
            Log.v(TAG, "file not available");
            e.printStackTrace();
        }

        // The count and the filter both use the DataStore's job list.
        jobs = DataStore.getInstance(getActivity()).getJobs();
        // Gives the filter a new source list; the label below shows the total size of that list,
        // not a filtered count.
        filter.setOrigJobList(jobs);
        // New data means jobs exist, so the offline message is hidden no matter what the
        // connectivity check said.
        mOfflineText.setVisibility(View.GONE);
        openJobs.setVisibility(View.VISIBLE);
        openJobs.setText(String.format(getActivity().getString(R.string.open_jobs),
                jobs.size()));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while the fragment is paused are not delivered to it; after registering,
        // Otto passes any produced `FilterSetEvent` to subscribers of that type.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in `onResume`, so the handlers never touch views after
        // `onPause`.
        BusProvider.getInstance().unregister(this);
    }

    @Produce
    public FilterSetEvent produceCurrentFilter() {
        SharedPreferences config = Config.getConfig();
        return new FilterSetEvent(
                config.getString("Country", null),
                config.getString("Position", null),
                config.getString("Employment", null),
                config.getString("City", null));
    }

    @Subscribe
    public void onFilterSetEventReceived(FilterSetEvent filterSetEvent) {
        filter.setCountryFilter(filterSetEvent.getCountry());
        filter.setPositionFilter(filterSetEvent.getPosition());
        filter.setEmploymentTypeFilter(filterSetEvent.getEmploymentType());
        filter.setCityFilter(filterSetEvent.getCity());
        // The constraint string is empty; the four criteria set above decide what the filter
        // keeps.
        filter.filter("");
    }

    @Subscribe
    public void onProfileJobsFilteredEventReceived(ProfileJobsFilteredEvent event) {
        // Shows the size of the list carried by the event, replacing the total set when new data
        // arrived.
        openJobs.setText(String.format(getActivity().getString(R.string.open_jobs), event.getJobList().size()));
    }

    @Override
    public String getName() {
        // A fixed key, independent of the displayed title.
        return "profile";
    }
}
