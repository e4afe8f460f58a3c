/*
 * Base class for screens that report a view to the Tracker, using the name from getName, each time
 * the fragment resumes.
 */
package com.obrelix.eb.fragments;

import android.app.Fragment;

import com.obrelix.eb.util.Tracker;

public abstract class BaseFragment extends Fragment {

    public abstract String getName();

    @Override
    public void onResume() {
        super.onResume();
        Tracker.getInstance().trackView(getName());
    }
}
