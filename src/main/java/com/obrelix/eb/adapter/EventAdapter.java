/*
 * Binds a list of Event objects to list rows, using either a compact overview layout capped at
 * five rows or a full layout. getView inflates a row once and caches its five TextViews in a
 * ViewHolder stored as the row's tag, then reuses them whenever the list hands back a recycled
 * view. Each event's date string is split on dots into day, month and year. In the full layout the
 * day is normalised to two digits and the numeric month is turned into a month-name string
 * resource through getMonth.
 */
package com.obrelix.eb.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrelix.eb.R;
import com.obrelix.eb.model.Event;

import java.util.List;

/**
 * Adapter für unsere Event Liste
 */
public class EventAdapter extends BaseAdapter {

    private static final String TAG = EventAdapter.class.getSimpleName();

    private List<Event> events;
    private Context context;
    /**
     * Set once in the constructor, this flag picks the row layout, the date formatting branch in
     * getView, and the five-row cap in getCount.
     */
    private boolean isOverview;

    /**
     * Constructor
     *
     * @param context	{@link Context}
     * @param events 	{@link Event}s
     */
    public EventAdapter(Context context, List<Event> events, boolean isOverview) {
        this.context  = context;
        this.events  = events;
        this.isOverview = isOverview;
    }

    /**
     * Gibt die Anzahl der zu Anzeigenden Elementen zurück.
     */
    @Override
    public int getCount() {
        // In overview mode at most the first 5 events are shown.
        if (isOverview)
            return events != null ? Math.min(events.size(), 5) : 0;
        return events != null ? events.size() : 0;
    }

    /**
     * Gibt ein Event aus der Position zurück.
     */
    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    /**
     * Gibt immer 0 als ID zurück.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        /* ConvertView gibt nur etwas zurück, wenn es wiederverwendet wird */
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);

            if (isOverview)
                convertView = inflater.inflate(R.layout.event_row_small, null);
            else
                convertView = inflater.inflate(R.layout.event_row, null);

            holder = new ViewHolder();
            holder.textDay      = (TextView)convertView.findViewById(R.id.textDay);
            holder.textMonth    = (TextView)convertView.findViewById(R.id.textMonth);
            holder.textYear     = (TextView)convertView.findViewById(R.id.textYear);
            holder.textDesc     = (TextView)convertView.findViewById(R.id.textDesc);
            holder.textLocation = (TextView)convertView.findViewById(R.id.textLocation);
            // Keeping the holder as the tag lets the recycled-view branch below get the TextViews
            // back without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // With a null or empty list the row is returned without setting any text, so get(position)
        // is never reached.
        if (this.events != null && !this.events.isEmpty()) {
            Event event = this.events.get(position);

            // split takes a regular expression, so the dot must be escaped; for example
            // "07.03.2015" gives ["07", "03", "2015"].
            String[] result = event.getDate().split("\\.");
            if (isOverview) {
                holder.textDay  .setText(result[0] + ".");
                holder.textMonth.setText(result[1]);
                holder.textYear .setText(result[2]);
            } else {
                if (result.length == 3) {
                    // remove leading zeros
                    String day = result[0].replaceFirst("^0+(?!$)", "");
                    // Pads a single digit back to two, so "7" and "07" both display as "07".
                    if (day.length() == 1)
                        day = "0" + day;
                    holder.textDay  .setText(day);
                    // parseInt accepts leading zeros, so a month part of "03" becomes 3 and maps
                    // to monthName_03.
                    holder.textMonth.setText(getMonth(Integer.parseInt(result[1])));
                    holder.textYear .setText(result[2]);
                }
                else
                    Log.e(TAG, "wrong DATE");
            }
            holder.textLocation.setText(event.getLocation());
            holder.textDesc    .setText(event.getTitle());
        }
        return convertView;
    }

    /**
     * Maps a 1-based month number to its string resource, so 1 gives monthName_01 and 12 gives
     * monthName_12; any other value returns the literal "000".
     */
    private String getMonth(int month) {
        switch (month) {
            case 1:
                return this.context.getString(R.string.monthName_01);
            case 2:
                return this.context.getString(R.string.monthName_02);
            case 3:
                return this.context.getString(R.string.monthName_03);
            case 4:
                return this.context.getString(R.string.monthName_04);
            case 5:
                return this.context.getString(R.string.monthName_05);
            case 6:
                return this.context.getString(R.string.monthName_06);
            case 7:
                return this.context.getString(R.string.monthName_07);
            case 8:
                return this.context.getString(R.string.monthName_08);
            case 9:
                return this.context.getString(R.string.monthName_09);
            case 10:
                return this.context.getString(R.string.monthName_10);
            case 11:
                return this.context.getString(R.string.monthName_11);
            case 12:
                return this.context.getString(R.string.monthName_12);
            default:
                return "000";
        }
    }

    /**
     * ViewHolder für unsere Liste der Events um Datum, Titel und
     * Ort anzuzeigen, damit ist das einlade schneller.
     */
    static class ViewHolder {
        public TextView textDay;
        public TextView textMonth;
        public TextView textYear;
        public TextView textLocation;
        public TextView textDesc;
    }
}
