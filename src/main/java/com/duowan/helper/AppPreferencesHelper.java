/*
 * Wraps one private SharedPreferences file named "app_preferences" behind static load and save
 * calls, keyed by the string constants below. The file is opened from the application instance
 * when the class loads, and each accessor calls initSharedPreferences again, so that instance must
 * exist before first use. Loads return a default when a key is missing. Each save or removal opens
 * an editor and commits it synchronously, ignoring the returned success flag.
 */
package com.duowan.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.MyApplication;

import java.util.Map;
import java.util.Set;

public class AppPreferencesHelper {
    private static SharedPreferences sharedPreferences;

    /**
     * Changing this name points every reader at a new, empty file.
     */
    public static final String PREFERENCES_NAME = "app_preferences";
    /**
     * Keys that stored values live under; renaming one leaves data already saved under the old
     * name out of reach.
     */
    public static final String APP_SPLASH = "splash_url";
    public static final String IS_FIRST_START_APP = "is_first_start_app";
    public static final String NIGHT_MODE = "night_mode";
    public static final String NOTIFICATION_SETTING = "notification_setting";

    public static final String USER_NAME = "user_name";
    public static final String PUSH_APP_ID = "push_app_id";
    public static final String PUSH_USER_ID = "push_user_id";
    public static final String PUSH_CHANNEL_ID = "push_channel_id";

    private static SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        }
    };

    static {
        AppPreferencesHelper.initSharedPreferences();
    }

    /**
     * Opens the file only once; later calls reuse the held instance.
     */
    public static void initSharedPreferences(){
        if(sharedPreferences == null) {
            sharedPreferences = MyApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }
    public AppPreferencesHelper(){

    }

    /**
     * Makes three separate commits rather than one edit; a null value removes that key, as
     * putString with null does.
     */
    public static void savePushParams(String appId, String userId, String channelId){
        saveStringPreferenceByKey(PUSH_APP_ID, appId);
        saveStringPreferenceByKey(PUSH_USER_ID, userId);
        saveStringPreferenceByKey(PUSH_CHANNEL_ID, channelId);
    }

    public static void clearPushParams(){
        AppPreferencesHelper.removePreferenceByKey(AppPreferencesHelper.PUSH_APP_ID);
        AppPreferencesHelper.removePreferenceByKey(AppPreferencesHelper.PUSH_USER_ID);
        AppPreferencesHelper.removePreferenceByKey(AppPreferencesHelper.PUSH_CHANNEL_ID);
    }


    /**
     * Returns null when the key is absent.
     */
    public static String loadStringPreferenceByKey(String key){
        return loadStringPreferenceByKey(key, null);
    }

    public static String loadStringPreferenceByKey(String key, String defaultValue){
        initSharedPreferences();
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean loadBooleanPreferenceByKey(String key){
        return loadBooleanPreferenceByKey(key, false);//默认false
    }

    /**
     * Reading a key that was saved under another type throws ClassCastException; the string and
     * int loaders behave the same way.
     */
    public static boolean loadBooleanPreferenceByKey(String key, boolean defaultValue){
        initSharedPreferences();
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static int loadIntegerPreferenceByKey(String key){
        return loadIntegerPreferenceByKey(key, 0);
    }

    public static int loadIntegerPreferenceByKey(String key, int defaultValue){
        initSharedPreferences();
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Returns null when the key is absent; treat the returned set as read-only and save a new set
     * to change it.
     */
    public static Set<String> loadSetPreferenceByKey(String key){
        initSharedPreferences();
        return sharedPreferences.getStringSet(key, null);
    }

    public static void saveSetPreferenceByKey(String key, Set<String> value){
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static void saveStringPreferenceByKey(String key, String value){
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBooleanPreferenceByKey(String key, boolean value) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void saveIntegerPreferenceByKey(String key, int value) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns every stored key mapped to its value.
     */
    public static Map<String, ?> loadAllPreferenceByKey() {
        initSharedPreferences();
        return sharedPreferences.getAll();
    }

    /**
     * An instance method, unlike the rest, so a caller needs an AppPreferencesHelper object to use
     * it.
     */
    public boolean isContainsKey(String key){
        initSharedPreferences();
        return sharedPreferences.contains(key);
    }

    public static void removePreferenceByKey(String key) {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every key in the file, push parameters and settings flags included.
     */
    public static void clearAllPreference() {
        initSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().commit();
    }

}
