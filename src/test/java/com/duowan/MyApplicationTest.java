/*
 * Checks the work the application object does when Robolectric creates it from the manifest.
 * CacheHelper's thumbnail path and the application's own thumbnail path both exist as folders, and
 * getAppId equals the value the bbs AppPreferencesHelper has stored under app_unique_id.
 */
package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.helper.CacheHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start Android makes: the manifest's application prepares the cache folders and keeps the
 * device's id.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startPreparesFoldersAndKeepsTheDeviceId() {
        // The cast only works because the manifest names MyApplication, which Robolectric creates
        // before the test runs.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(new File(CacheHelper.getInstance().getThumbPath()).isDirectory());
        assertTrue(new File(app.getThumbPath()).isDirectory());
        assertEquals(app.getAppId(), AppPreferencesHelper.loadStringPreferenceByKey("app_unique_id"));
    }
}
