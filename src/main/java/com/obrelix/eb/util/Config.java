package com.obrelix.eb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrelix.eb.EmployerBranding;

/**
 * Class for getting sharedPreferences
 */
public class Config {

    /**
     * @return SharedPreference for default preference file of Application Context
     */
    public static SharedPreferences getConfig() {
        // Reads the same default preference file as getConfig(context), for callers that have no
        // Context at hand.
        Context ctx = EmployerBranding.getAppContext();
        return getConfig(ctx);
    }

    /**
     * @param context Application Context
     * @return SharedPreference for default preference file of given Context
     */
    public static SharedPreferences getConfig(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
