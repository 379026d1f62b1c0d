package com.duowan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.helper.CacheHelper;
import com.duowan.login.LoginStatus;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start Android makes: the manifest's application prepares the cache folders, Fresco and the
 * saved session.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startPreparesFoldersImagesAndSession() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertTrue(new File(CacheHelper.getInstance().getThumbPath()).isDirectory());
        assertTrue(new File(app.getThumbPath()).isDirectory());
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(LoginStatus.getLoginUser());
        assertEquals(app.getAppId(), AppPreferencesHelper.loadStringPreferenceByKey("app_unique_id"));
    }
}
