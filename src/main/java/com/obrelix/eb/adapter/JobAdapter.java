package com.obrelix.eb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.JobsFilteredEvent;
import com.obrelix.eb.model.Job;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Adapter für unsere Job Liste
 */
public class JobAdapter extends ArrayAdapter<Job> {

    private static final String TAG = JobAdapter.class.getSimpleName();

    private List<Job> jobList;
    private List<Job> origJobList;
    private Context context;

    /**
     * Constructor
     *
     * @param jobList 	{@link Job}s
     * @param context	{@link Context}
     */
    public JobAdapter(List<Job> jobList, Context context) {
        super(context, R.layout.job_row, jobList);

        this.jobList  	 = jobList;
        this.context  	 = context;
        this.origJobList = jobList;
        // The adapter is registered on the bus from construction on, so filter events reach it;
        // JobFragment unregisters it when its view is destroyed.
        BusProvider.getInstance().register(this);
    }

    /**
     * setData setzt eine neue original JobList und setzt die angezeigte
     * Liste wieder auf diese zurück.
     */
    public void setData(List<Job> jobList) {
        // Replaces the unfiltered list and drops any filter that is active.
        this.origJobList = jobList;
        resetData();
    }

    /**
     * Gibt die Anzahl der zu Anzeigenden Elementen zurück.
     */
    @Override
    public int getCount() {
        return this.jobList.size();
    }

    /**
     * Gibt ein Job aus der Position zurück.
     */
    @Override
    public Job getItem(int position) {
        return this.jobList.get(position);
    }

    /**
     * Gibt die ID zurück.
     */
    @Override
    public long getItemId(int position) {
        // The ID is the job's hashCode, so two equal or colliding jobs share an ID.
        return this.jobList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This holder is only used for new rows; recycled rows replace it with the tag.
        JobHolder holder = new JobHolder();

        /* ConvertView gibt nur etwas zurück, wenn es wiederverwendet wird */
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.job_row, null);

            TextView jobTitle = (TextView)convertView.findViewById(R.id.job_title);
            TextView jobDesc = (TextView)convertView.findViewById(R.id.job_country);

            holder.jobTitle = jobTitle;
            holder.jobDesc = jobDesc;
            convertView.setTag(holder);
        } else {
            holder = (JobHolder) convertView.getTag();
        }

        Job job = this.jobList.get(position);
        if (job != null) {
            if (job.getJobTitle() != null)
                holder.jobTitle.setText(job.getJobTitle());
            else
                holder.jobTitle.setText("");

            /* Erzeugt nun einen speziellen String wie z.B. Germany, Town | Group */
            StringBuilder builder = new StringBuilder();
            if (job.getCompanyCountry() != null)
                builder.append(job.getCompanyCountry());

            // The city is prefixed with ", " even when no country was written, so the text can
            // start with a comma.
            if (job.getCompanyCity() != null)
                builder.append(", " + job.getCompanyCity());

            if (job.getGroup() != null)
                builder.append(" | " + job.getGroup());

            holder.jobDesc.setText(builder.toString());
        }
        return convertView;
    }

    /**
     * setzt die original JobList wieder
     */
    public void resetData() {
        // No notifyDataSetChanged here, so the list view only updates on its next refresh.
        this.jobList = this.origJobList;
    }

    @Subscribe
    public void onJobsFilteredEventReceived(JobsFilteredEvent event) {
        // The filtered list becomes the shown list while origJobList stays unchanged, so resetData
        // can restore it.
        this.jobList = event.getJobList();
        notifyDataSetChanged();
    }

    /**
     * ViewHolder für unsere Liste der Jobs um Jobtitel und Jobdesc
     * anzuzeigen, damit ist das einlade schneller.
     */
    private static class JobHolder {
        public TextView jobTitle;
        public TextView jobDesc;
    }
}
