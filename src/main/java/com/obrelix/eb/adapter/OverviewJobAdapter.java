package com.obrelix.eb.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.model.Job;

import java.util.List;

/**
 * Adapter für unsere Job Liste
 */
public class OverviewJobAdapter extends ArrayAdapter<Job> {

    /**
     * Constructor
     *
     * @param context	{@link Context}
     * @param resource	resources
     * @param jobList 	{@link Job}s
     */
    public OverviewJobAdapter(Context context, int resource, List<Job> jobList) {
        super(context, resource, jobList);
    }

    /**
     * Gibt die Anzahl der zu Anzeigenden Elementen zurück.
     * Rückgabewert ist höchstens 5.
     */
    @Override
    public int getCount() {
        // The overview shows the first 5 jobs, or fewer when the list is shorter.
        return Math.min(super.getCount(), 5);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made for every call but is only kept for newly inflated rows.
        JobHolder holder = new JobHolder();

        /* ConvertView gibt nur etwas zurück, wenn es wiederverwendet wird */
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.job_row, null);

            TextView jobTitle = (TextView)convertView.findViewById(R.id.job_title);
            TextView jobDesc = (TextView)convertView.findViewById(R.id.job_country);
            // getDimension returns pixels, so dividing by density and setting SP converts back;
            // for example 32 px at density 2.0 gives 16 sp, with the fraction cut by the int cast.
            jobTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(convertView.getContext().getResources().getDimension(R.dimen.listviewtext_headline) / convertView.getContext().getResources().getDisplayMetrics().density));
            // Adds 2 px of extra line spacing with a multiplier of 1, that is normal height.
            jobTitle.setLineSpacing(2f, 1f);

            jobDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(convertView.getContext().getResources().getDimension(R.dimen.listviewtext_subtitle) / convertView.getContext().getResources().getDisplayMetrics().density));
            jobDesc.setLineSpacing(4f, 1f);

            holder.jobTitle = jobTitle;
            holder.jobDesc = jobDesc;
            convertView.setTag(holder);
        } else {
            holder = (JobHolder) convertView.getTag();
        }

        Job job = getItem(position);
        if (job != null) {
            if (job.getJobTitle() != null)
                holder.jobTitle.setText(job.getJobTitle());
            else
                holder.jobTitle.setText("");

            /* Erzeugt nun einen speziellen String wie z.B. Germany, Town | Group */
            StringBuilder builder = new StringBuilder();
            if (job.getCompanyCountry() != null)
                builder.append(job.getCompanyCountry());

            // The city is prefixed with ", " even when no country was written.
            if (job.getCompanyCity() != null)
                builder.append(", " + job.getCompanyCity());

            if (job.getGroup() != null)
                builder.append(" | " + job.getGroup());

            holder.jobDesc.setText(builder.toString());
        }
        return convertView;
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
