/*
 * Compound view that inflates its own layout and shows how many jobs fit the current profile, set
 * inside a localized sentence with the number drawn at a different text size. Each constructor
 * calls init, which inflates the layout before calling update, so that update can find the text
 * view. Update first calls setAvailableJobsForProfile on the shared DataStore and then reads the
 * count back with getAvailableJobsForProfile. Tapping anywhere on the view posts a ShowJobsEvent
 * on the shared bus.
 */
package com.obrelix.eb.customviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrelix.eb.R;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.ShowJobsEvent;
import com.obrelix.eb.model.DataStore;

public class AvailableJobsView extends LinearLayout {

    public AvailableJobsView(Context context) {
        super(context);
        init();
    }

    public AvailableJobsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvailableJobsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void update() {
        DataStore.getInstance(getContext()).setAvailableJobsForProfile();
        CustomTextView customTextView = (CustomTextView) findViewById(R.id.available_jobs_text);

        String stringText = getContext().getString(R.string.show_all_jobs);
        String stringNumber = String.valueOf(DataStore.getInstance(getContext()).getAvailableJobsForProfile());
        // The string resource is used as a format template, and the count is passed as text, not
        // as a number.
        String finalString = String.format(stringText, stringNumber);

        // The span covers the first place the digits appear in the formatted text. For a text such
        // as "Show all 12 jobs", start is 9 and end is 11.
        int start = finalString.indexOf(stringNumber);
        int end = start + stringNumber.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(finalString);
        // The size is given in pixels, taken from the dimension resource. INCLUSIVE_INCLUSIVE lets
        // the span grow if text is later inserted at either edge.
        ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.avail_jobs_text_size_change)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        customTextView.setText(ssb);
    }

    private void init() {
        inflate(getContext(), R.layout.view_available_jobs, this);
        // Update runs only after inflation, because it depends on the available_jobs_text view
        // that the inflate call adds.
        update();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new ShowJobsEvent());
            }
        });
    }
}
