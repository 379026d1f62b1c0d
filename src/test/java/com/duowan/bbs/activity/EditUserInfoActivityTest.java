/*
 * Walks profile editing end to end against a local server restarted for each test: a signed-in
 * user opens their own page, edits the signature, picks a picture from storage as avatar and
 * saves, and the saved values are read back from the request and from a fresh profile load.
 */
package com.duowan.bbs.activity;

import static com.duowan.Screens.caller;
import static com.duowan.Screens.launch;
import static com.duowan.Screens.signIn;
import static com.duowan.bbs.activity.ForumTests.tap;
import static com.duowan.bbs.activity.ForumTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.duowan.Events;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.bbs.event.GetUserProfileEvent;
import com.duowan.login.LoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.LocalServer;

/**
 * Profile editing from one's own user page: a picture picked as avatar, the signature with its
 * remaining-length counter, and saving.
 */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    @Test
    public void avatarAndSignatureAreSaved() throws Exception {
        LoginUser me = signIn("editor", "编辑者");
        // An empty a.jpg in DCIM, with read permission granted, gives the picture picker an item
        // at grid position 0.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "a.jpg");
        picture.getParentFile().mkdirs();
        new FileOutputStream(picture).close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity caller = caller();
        UserCenterActivity.start(caller, me.getUserId());
        UserCenterActivity page = launch(UserCenterActivity.class);
        tap(page, R.id.rl_edit_user_info);
        final EditUserInfoActivity edit = launch(EditUserInfoActivity.class);
        // The counter shows the characters left: 30 before typing, and 30 - 4 = 26 after the
        // four-character signature.
        assertEquals("30", text(edit, R.id.tv_signture_length));
        ((EditText) edit.findViewById(R.id.et_signture)).setText("只玩火球");
        assertEquals("26", text(edit, R.id.tv_signture_length));

        tap(edit, R.id.fl_avatar);
        SelectPicActivity picker = launch(SelectPicActivity.class);
        ((GridView) picker.findViewById(R.id.gv_pics)).performItemClick(null, 0, 0);
        tap(picker, R.id.tv_done);
        // Robolectric does not deliver the picker's result by itself, so the test hands it to the
        // edit screen.
        shadowOf(edit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Recording starts before the save tap so that the EditProfileEvent it posts is captured;
        // the request's avatar must be the path of the picked file.
        Events events = Events.record();
        tap(edit, R.id.tv_save);
        assertEquals(picture.getPath(), events.next(EditProfileEvent.class).req.avatar);
        assertTrue(edit.isFinishing());
        // Loading profile 0 afterwards must return the saved signature, which shows the server
        // stored it.
        ApiClient2.getUserProfile(0);
        assertEquals("只玩火球", events.next(GetUserProfileEvent.class).rsp.Variables.space.sign);
        events.stop();
    }
}
