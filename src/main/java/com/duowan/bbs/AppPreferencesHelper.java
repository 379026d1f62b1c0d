package com.duowan.bbs;

/**
 * The forum screens' name for the app's one preferences store.
 */
public class AppPreferencesHelper extends com.duowan.helper.AppPreferencesHelper {
}
