/*
 * Lazily opens the "login_preferences" SharedPreferences and exposes string reads and writes by
 * key. Each accessor calls initSharedPreferences first, so no separate setup call is needed.
 */
package com.duowan.login;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferencesHelper {

    public static final String PREFERENCES_NAME = "login_preferences";
    /**
     * Cached after the first call; contexts passed later are not used to reopen it.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Held in a static field so it stays reachable while registered; its callback does nothing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener listener = new
            SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                }
            };

    public static void initSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context
                    .MODE_PRIVATE);
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public static String loadStringPreferenceByKey(Context context, String key) {
        initSharedPreferences(context);
        // Returns null when the key has no saved value.
        return sharedPreferences.getString(key, null);
    }

    public static void saveStringPreferenceByKey(Context context, String key, String value) {
        initSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this method returns.
        editor.commit();
    }

}
