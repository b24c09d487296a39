package com.briverix.wastemanage.retrofit;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's preferences, where the signed-in customer's "custid" and "role" are kept.
 */
public class PreferenceFile {
    private static PreferenceFile instance;

    public static PreferenceFile getInstance() {
        if (instance == null) {
            instance = new PreferenceFile();
        }
        return instance;
    }

    /**
     * Returns the stored text, or null when the key was never stored.
     */
    public String getPreferenceData(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
