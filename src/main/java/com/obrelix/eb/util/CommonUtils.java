package com.obrelix.eb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.obrelix.eb.EmployerBranding;
import com.obrelix.eb.R;
import com.obrelix.eb.model.DataStore;

/**
 * Common Eb Utils Class
 */
public class CommonUtils {

    /**
     * get Display Size (used for image loading)
     *
     * @param mContext Context for getting SystemService
     * @return display size
     */
    public static Point getDisplaySize(Context mContext) {
        // Size of the default display in pixels.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point result = new Point();
        d.getSize(result);
        return result;
    }

    /**
     * Check if mobile device is connected to internet via WIFI or mobile network
     *
     * @return true if connected/false if not
     */
    public static boolean isConnectingToInternet() {
        // Uses the application context, so it works without an Activity, but only once
        // EmployerBranding has set that context.
        Context ctx = EmployerBranding.getAppContext();
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or network list counts as offline.
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    // Any network in CONNECTED state counts, of whatever type; the first match
                    // returns true.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Enum Categories -> used together with function {@link #getArrayAdapterForCategory(android.app.Activity, com.obrelix.eb.util.CommonUtils.ArrayAdapterCategories)}
     */
    public enum ArrayAdapterCategories {
        POSITION,
        EMPLOYMENT_TYPE,
        COUNTRY,
        CITY
    }

    /**
     * Get Array Adapter for Spinner depending on DataStore
     *
     * @param activity Activity Context
     * @param category see {@link com.obrelix.eb.util.CommonUtils.ArrayAdapterCategories}
     * @return ArrayAdapter
     */
    public static ArrayAdapter<String> getArrayAdapterForCategory(Activity activity, ArrayAdapterCategories category) {
        // country is only read for CITY, so null is fine for the other categories.
        return getArrayAdapterForCategory(activity, category, null);
    }

    /**
     * Get Array Adapter for Spinner depending on DataStore
     *
     * @param activity Activity Context
     * @param category see {@link com.obrelix.eb.util.CommonUtils.ArrayAdapterCategories}
     * @param country which city adapter
     * @return ArrayAdapter
     */
    public static ArrayAdapter<String> getArrayAdapterForCategory(Activity activity, ArrayAdapterCategories category, String country) {
        ArrayAdapter<String> adapter;
        switch (category) {
            case POSITION:
                adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_position, DataStore.getInstance(activity).getPositions());
                break;
            case EMPLOYMENT_TYPE:
                adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_employee, DataStore.getInstance(activity).getEmploymentTypes());
                break;
            case COUNTRY:
                adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_country, DataStore.getInstance(activity).getCountries());
                break;
            case CITY:
                // Cities are filtered by the given country, which may be null when the overload
                // without a country is used.
                adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_city, DataStore.getInstance(activity).getCitiesForCountry(country));
                break;
            default:
                // Only reached by an enum constant without its own case; it yields an adapter with
                // no items.
                adapter = new ArrayAdapter<>(activity, R.layout.spinner_item_default, 0);
        }
        return adapter;
    }
}
