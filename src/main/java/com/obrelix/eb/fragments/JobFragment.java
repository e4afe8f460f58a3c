/*
 * Shows the job list from DataStore and narrows it with a search field and four spinners (country,
 * position, employment type, city) that all feed one JobListFilter. Spinner choices saved in
 * Config under "Country", "Position", "Employment" and "City" are preselected by updateFilter and
 * applied by updateJobs, in that order. Whenever the filter runs, the search text kept in
 * textFilter is passed along, so spinner changes never drop the search. The fragment is on the
 * Otto bus only between onResume and onPause: there it takes JobsFilteredEvent to update the job
 * count and the reset control, and NewJobDataAvailableEvent to reparse a job file and refresh the
 * list.
 */
package com.obrelix.eb.fragments;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.adapter.JobAdapter;
import com.obrelix.eb.customviews.CustomTextView;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.FilterSetEvent;
import com.obrelix.eb.events.JobsFilteredEvent;
import com.obrelix.eb.events.NewJobDataAvailableEvent;
import com.obrelix.eb.events.RightDrawerStateEvent;
import com.obrelix.eb.events.ShowApplicationTipsJobsEvent;
import com.obrelix.eb.events.ShowJobDetailFragmentEvent;
import com.obrelix.eb.manager.SAXParser;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.model.Job;
import com.obrelix.eb.model.JobListFilter;
import com.obrelix.eb.util.CommonUtils;
import com.obrelix.eb.util.Config;
import com.squareup.otto.Subscribe;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Also serves as the item-selected listener for all four spinners, so onItemSelected must work out
 * which filters are set from the spinners themselves.
 */
public class JobFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = JobFragment.class.getSimpleName();
    private JobAdapter jobAdapter;
    private ListView jobListView;
    /**
     * True while the expandable filter panel is hidden, so the next tap on the filter header shows
     * it. onCreateView sets it to true again for each new view.
     */
    private boolean expand = true;
    private LinearLayout jobFilterExpandableView;
    private RelativeLayout jobFilterView;
    private Button applyFilter;
    private Spinner countrySpinner, positionSpinner, employmentSpinner, citySpinner;
    private TextView openJobs;
    private View openJobsImg;
    private EditText jobSearchInputText;
    /**
     * Starts empty and is replaced in onViewCreated and on new data. The adapter and the filter
     * are built on the same instance.
     */
    private ArrayList<Job> jobs = new ArrayList<Job>();
    private JobListFilter filter;
    /**
     * Last search text typed. onFilterSetEventReceived passes it to the filter again each time the
     * spinner filters change.
     */
    private String textFilter = "";
    /**
     * Visible while a spinner or the search narrows the list. Tapping it clears everything and
     * hides it again.
     */
    private View resetFilters;
    private TextView mOfflineText;
    private View content;

    public static JobFragment newInstance() {
        return new JobFragment();
    }

    public JobFragment() {
    }

    /**
     * Looks every view up in content, so it must run after onCreateView has inflated it.
     * onViewCreated calls it before anything else.
     */
    private void bindView() {
        jobListView = (ListView) content.findViewById(R.id.jobListView);
        jobSearchInputText = (EditText) content.findViewById(R.id.jobSearchInputText);
        countrySpinner = (Spinner) content.findViewById(R.id.countrySpinner);
        positionSpinner = (Spinner) content.findViewById(R.id.positionSpinner);
        employmentSpinner = (Spinner) content.findViewById(R.id.employmentSpinner);
        citySpinner = (Spinner) content.findViewById(R.id.citySpinner);
        jobFilterView = (RelativeLayout) content.findViewById(R.id.jobFilterView);
        jobFilterExpandableView = (LinearLayout) content.findViewById(R.id.jobFilterExpandableView);
        applyFilter = (Button) content.findViewById(R.id.applyFilter);
        openJobs = (TextView) content.findViewById(R.id.openJobsText);
        openJobsImg = content.findViewById(R.id.jobIcon);
        resetFilters = content.findViewById(R.id.resetFilters);
        mOfflineText = (TextView)content.findViewById(R.id.offlineText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        content = inflater.inflate(R.layout.fragment_jobs, container, false);
        expand = true;
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView();

        // The list is fetched before the adapter and the filter are created. Both take it in their
        // constructors, so this order is required.
        jobs = DataStore.getInstance(getActivity()).getJobs();

        View applicationTips = content.findViewById(R.id.applicationTips);
        if(applicationTips != null){
            applicationTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusProvider.getInstance().post(new ShowApplicationTipsJobsEvent());
                }
            });
        }
        jobAdapter = new JobAdapter(jobs, getActivity());
        filter = new JobListFilter(jobs);
        filter.setIsProfile(false);
        jobListView.setAdapter(jobAdapter);
        jobListView.setTextFilterEnabled(true);
        jobFilterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the panel, with expand holding the opposite of what is shown: true
                // hides, false shows.
                if (expand) {
                    expand = false;
                    jobFilterExpandableView.setVisibility(View.VISIBLE);
                } else {
                    expand = true;
                    jobFilterExpandableView.setVisibility(View.GONE);
                }
            }
        });

        applyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner choices take effect as soon as they are selected in onItemSelected. This
                // button therefore only collapses the panel and shows the reset control.
                expand = true;
                jobFilterExpandableView.setVisibility(View.GONE);
                resetFilters.setVisibility(View.VISIBLE);
            }
        });

        resetFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetFilter clears the search text and the spinners first, and only then is the
                // control hidden.
                resetFilter();
                resetFilters.setVisibility(View.INVISIBLE);
            }
        });

        jobSearchInputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When characters are removed, the filter's data is reset before filtering again.
                // For example, deleting the last letter of "abc" gives start 2, before 1, count 0,
                // so the search "ab" runs again from the reset data.
                if (count < before) {
                    filter.resetData();
                }
                textFilter = s.toString();
                filter.filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/E+H_SansLig.ttf");
        jobSearchInputText.setTypeface(typeFace);
        // A second watcher on the same field. It shows the reset control while there is search
        // text or while any of the four filter fields is non-null.
        jobSearchInputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 || filter.getCountryFilter() != null || filter.getEmploymentTypeFilter() != null || filter.getPositionFilter() != null || filter.getCityFilter() != null) {
                    resetFilters.setVisibility(View.VISIBLE);
                } else {
                    resetFilters.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // open job detail for selected row
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from the adapter's row at the tapped position, so the detail opens
                // for the job the user sees in that row.
                int dataId = jobAdapter.getItem(position).getId();
                openDetailForJob(dataId);
            }
        });

        // offline check
        if (!CommonUtils.isConnectingToInternet() && jobs.isEmpty()) {
            mOfflineText.setVisibility(View.VISIBLE);
            jobListView.setVisibility(View.GONE);
            openJobs.setVisibility(View.GONE);
            openJobsImg.setVisibility(View.GONE);
        }
        else {
            mOfflineText.setVisibility(View.GONE);
            jobListView.setVisibility(View.VISIBLE);
            openJobs.setVisibility(View.VISIBLE);
            openJobsImg.setVisibility(View.VISIBLE);
        }

        // updateFilter first fills the spinners and selects the saved values. updateJobs then
        // applies those same saved values to the list.
        updateFilter();
        updateJobs();
    }

    /**
     * Any key missing from Config reads as null for its field. The filter is applied by calling
     * the handler directly, not by posting to the bus.
     */
    public void updateJobs() {
        SharedPreferences configfile = Config.getConfig();
        onFilterSetEventReceived(new FilterSetEvent(configfile.getString("Country", null),
                configfile.getString("Position", null), configfile.getString("Employment", null),
                configfile.getString("City", null)));
    }

    /**
     * The detail fragment is added over mainContainer rather than replacing it, so this fragment
     * stays underneath. Its back-stack entry lets Back remove the detail again.
     */
    private void openDetailForJob(int id) {
        // start JobDetailFragment
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        JobDetailFragment jobDetail = JobDetailFragment.newInstance(id);

        // The tag "jobdetail" is used both for the fragment and for its back-stack entry.
        ft.add(R.id.mainContainer, jobDetail, "jobdetail");
        ft.addToBackStack("jobdetail");
        // post event with the selected job
        BusProvider.getInstance().post(new ShowJobDetailFragmentEvent(DataStore.getInstance(getActivity()).getJobWithId(id)));
        ft.commit();
    }

    /**
     * Runs only while the fragment is registered, which is between onResume and onPause.
     */
    @Subscribe
    public void onNewJobDataAvailable(NewJobDataAvailableEvent event) {

        Log.v(TAG, "new job data available");
        String jobsFileName = event.getAbsoluteFileUrl();

        // A null adapter means onViewCreated has not run yet, so the filter and the views are not
        // set up. The event is dropped in that case.
        if (jobAdapter == null) {
            return;
        }
        try {
            InputStream stream = new FileInputStream(jobsFileName);
            // Replaces the list held here, for the adapter and the filter alike.
            jobs = (ArrayList<Job>) SAXParser.parseJobs(stream);
            jobAdapter.setData(jobs);
            filter.setOrigJobList(jobs);
            jobAdapter.notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the previous list stays in the adapter. The views are
            // still made visible below and the filters are applied again.
            Log.v(TAG, "file not available");
            e.printStackTrace();
        }
        mOfflineText.setVisibility(View.GONE);
        jobListView.setVisibility(View.VISIBLE);
        openJobs.setVisibility(View.VISIBLE);
        openJobsImg.setVisibility(View.VISIBLE);
        // Refills the spinners from the new data and re-applies the saved filter, as on creation.
        updateFilter();
        updateJobs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer state event is false while this fragment is in front and true again in
        // onPause.
        BusProvider.getInstance().post(new RightDrawerStateEvent(false));
        // Registration is paired with unregister in onPause. Otto refuses to unregister an object
        // that is not registered, so the two must stay balanced.
        BusProvider.getInstance().register(this);
        // The spinners are rebuilt from Config on every resume, so saved selections show up again
        // when the fragment returns.
        updateFilter();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().post(new RightDrawerStateEvent(true));
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter registered itself on the bus; it goes with the view.
        BusProvider.getInstance().unregister(jobAdapter);
    }

    /**
     * Not a bus subscriber. updateJobs, resetFilter and onItemSelected call it directly with the
     * four values. Each value replaces the current filter field, and the current search text then
     * runs through the filter again.
     */
    public void onFilterSetEventReceived(FilterSetEvent evt) {

        filter.setCountryFilter(evt.getCountry());
        filter.setPositionFilter(evt.getPosition());
        filter.setEmploymentTypeFilter(evt.getEmploymentType());
        filter.setCityFilter(evt.getCity());
        filter.filter(textFilter);
    }

    /**
     * The count of matching jobs is formatted into the open_positions string. For example, 12
     * matches out of 40 stored jobs shows the reset control, while 40 out of 40 hides it.
     */
    @Subscribe
    public void onJobsFilteredEventReceived(JobsFilteredEvent evt) {

        openJobs.setText(
                String.format(getActivity().getString(R.string.open_positions), evt.getJobList().size()));
        if (evt.getJobList().size() < DataStore.getInstance().getJobs().size()) {
            resetFilters.setVisibility(View.VISIBLE);
        } else {
            resetFilters.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each spinner gets a new adapter from CommonUtils, then selects the entry equal to its saved
     * Config value. A null or unmatched value selects nothing here, so the adapter's initial
     * selection stays. The loops do not stop early, so if an entry appears twice, the last one is
     * selected.
     */
    public void updateFilter() {
        String defString;
        // update country spinner values
        ArrayAdapter<String> countryAdapter = CommonUtils.getArrayAdapterForCategory(getActivity(),
                CommonUtils.ArrayAdapterCategories.COUNTRY);
        countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        defString = Config.getConfig().getString("Country", null);
        // Kept apart because defString is reused for the later keys. The city list needs the saved
        // country to limit its entries.
        String selectedCountry = defString;

        for (int i = 0; i < countryAdapter.getCount(); i++) {
            if (countryAdapter.getItem(i).equals(defString)) {
                countrySpinner.setSelection(i);
            }
        }
        countrySpinner.setOnItemSelectedListener(this);

        // update position spinner values
        ArrayAdapter<String> positionAdapter = CommonUtils.getArrayAdapterForCategory(getActivity(),
                CommonUtils.ArrayAdapterCategories.POSITION);
        positionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        positionSpinner.setAdapter(positionAdapter);
        defString = Config.getConfig().getString("Position", null);

        for (int i = 0; i < positionAdapter.getCount(); i++) {
            if (positionAdapter.getItem(i).equals(defString)) {
                positionSpinner.setSelection(i);
            }
        }
        positionSpinner.setOnItemSelectedListener(this);

        // update Employment spinner values
        ArrayAdapter<String> employmentAdapter = CommonUtils.getArrayAdapterForCategory(getActivity(),
                CommonUtils.ArrayAdapterCategories.EMPLOYMENT_TYPE);
        employmentAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        employmentSpinner.setAdapter(employmentAdapter);
        defString = Config.getConfig().getString("Employment", null);

        for (int i = 0; i < employmentAdapter.getCount(); i++) {
            if (employmentAdapter.getItem(i).equals(defString)) {
                employmentSpinner.setSelection(i);
            }
        }
        employmentSpinner.setOnItemSelectedListener(this);

        // update cities spinner values
        ArrayAdapter<String> cityAdapter = CommonUtils.getArrayAdapterForCategory(getActivity(),
                CommonUtils.ArrayAdapterCategories.CITY, selectedCountry);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        defString = Config.getConfig().getString("City", null);

        for (int i = 0; i < cityAdapter.getCount(); i++) {
            if (cityAdapter.getItem(i).equals(defString)) {
                citySpinner.setSelection(i);
            }

        }
        citySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Clears the search text and sets all four spinners back to entry 0. It then applies empty
     * filters for all four fields.
     */
    public void resetFilter() {
        // The filter data is reset before the spinners and the text change. Each of those changes
        // can set off filtering of its own.
        filter.resetData();
        employmentSpinner.setSelection(0);
        positionSpinner.setSelection(0);
        countrySpinner.setSelection(0);
        citySpinner.setSelection(0);
        jobSearchInputText.setText("");
        onFilterSetEventReceived(new FilterSetEvent("", "", "", ""));
    }

    /**
     * Fires for any of the four spinners. It reads all four current selections and treats entry 0
     * as no choice, giving null for that field. Set spinners get the dark background; for the view
     * that was tapped, identified by its id, the text colour is changed as well.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String country = null, position_type = null, employment = null, city = null;
        // Enabled again at the start of every call. It is disabled further down only while a city
        // is selected, so a city cannot be left paired with a different country.
        countrySpinner.setEnabled(true);
        if (countrySpinner.getSelectedItemPosition() > 0) {
            country = countrySpinner.getSelectedItem().toString();
            countrySpinner.setBackgroundResource(R.drawable.spinner_dropdown_dark);
            if (view != null && view.getId() == R.id.selectedCountry)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_dark));
            // The city list is narrowed to the chosen country only while no city is selected, so a
            // city that is already picked is not lost, and only when the country itself changed:
            // a new city adapter selects again, which would narrow it anew without end.
            if (citySpinner.getSelectedItemPosition() == 0 && parent == countrySpinner) {
                ArrayAdapter<String> cityAdapter = CommonUtils.getArrayAdapterForCategory(getActivity(),
                        CommonUtils.ArrayAdapterCategories.CITY, country);
                citySpinner.setAdapter(cityAdapter);
            }
        } else {
            countrySpinner.setBackgroundResource(R.drawable.spinner_dropdown_default);
            if (view != null && view.getId() == R.id.selectedCountry)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_default));
            // The full city list is restored only if the current list is shorter than DataStore's
            // city list, that is, only if it was narrowed to a country. An unneeded new adapter
            // would select again and call this method once more.
            if (citySpinner.getAdapter().getCount() < DataStore.getInstance().getCities().size()) {
                ArrayAdapter<String> cityAdapter = CommonUtils.getArrayAdapterForCategory(getActivity(),
                        CommonUtils.ArrayAdapterCategories.CITY);
                citySpinner.setAdapter(cityAdapter);
            }

        }
        if (positionSpinner.getSelectedItemPosition() > 0) {
            position_type = positionSpinner.getSelectedItem().toString();
            positionSpinner.setBackgroundResource(R.drawable.spinner_dropdown_dark);
            if (view != null && view.getId() == R.id.selectedPosition)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_dark));
        } else {
            positionSpinner.setBackgroundResource(R.drawable.spinner_dropdown_default);
            if (view != null && view.getId() == R.id.selectedPosition)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_default));
        }

        if (employmentSpinner.getSelectedItemPosition() > 0) {
            employment = employmentSpinner.getSelectedItem().toString();
            employmentSpinner.setBackgroundResource(R.drawable.spinner_dropdown_dark);
            if (view != null && view.getId() == R.id.selectedEmployment)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_dark));
        } else {
            employmentSpinner.setBackgroundResource(R.drawable.spinner_dropdown_default);
            if (view != null && view.getId() == R.id.selectedEmployment)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_default));
        }
        if (citySpinner.getSelectedItemPosition() > 0) {
            countrySpinner.setEnabled(false);
            city = citySpinner.getSelectedItem().toString();
            citySpinner.setBackgroundResource(R.drawable.spinner_dropdown_dark);
            if (view != null && view.getId() == R.id.selectedCity)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_dark));
        } else {
            citySpinner.setBackgroundResource(R.drawable.spinner_dropdown_default);
            if (view != null && view.getId() == R.id.selectedCity)
                ((CustomTextView) view).setTextColor(getResources().getColor(R.color.spinner_default));
        }

        filter.setCountryFilter(country);
        filter.setPositionFilter(position_type);
        filter.setEmploymentTypeFilter(employment);
        filter.setCityFilter(city);
        // The reset control depends here only on the spinners being at entry 0. Search text is
        // handled by the text watcher.
        if (countrySpinner.getSelectedItemPosition() == 0 && employmentSpinner.getSelectedItemPosition() == 0
                && positionSpinner.getSelectedItemPosition() == 0 && citySpinner.getSelectedItemPosition() == 0) {
            resetFilters.setVisibility(View.INVISIBLE);
        } else {
            resetFilters.setVisibility(View.VISIBLE);
        }
        onFilterSetEventReceived(new FilterSetEvent(country, position_type, employment, city));
    }

    /**
     * Nothing is cleared here, so the filter keeps its last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The fixed name "jobs" is what BaseFragment's getName returns for this fragment.
     */
    @Override
    public String getName() {
        return "jobs";
    }

}
