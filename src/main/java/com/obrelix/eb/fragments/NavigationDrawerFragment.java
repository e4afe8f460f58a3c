package com.obrelix.eb.fragments;

/**
 * Navigation of the app: the page grid and the overview's header buttons report to the activity
 * through {@link NavigationDrawerCallbacks}.
 */
public class NavigationDrawerFragment {

    /**
     * Callbacks interface that all activities using this navigation must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when a magazine page (1..pages) is selected.
         */
        void onNavigationDrawerItemSelected(int position);

        /**
         * Called when a header item is clicked: 1 jobs, 2 news, 3 events.
         */
        void onNavigationHeaderItemClicked(int position);
    }
}
