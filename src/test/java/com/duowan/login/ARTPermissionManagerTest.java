/*
 * Tests the permission helper from a login screen, collecting each callback answer in order in
 * results. A request for a permission not held is recorded as a request-permissions screen with no
 * answer yet; feeding back a denial shows a dialog whose positive button opens this app's details
 * settings, and the answer is false. Once the permission is granted, a second call answers true at
 * once and starts nothing.
 */
package com.duowan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ARTPermissionManagerTest extends LoginTestCase {

    /**
     * Index 0 holds the answer to the refused request and index 1 the answer after the grant.
     */
    private final List<Boolean> results = new ArrayList<>();

    private final ARTPermissionManager.ARTPermissionCallback callback = new ARTPermissionManager.ARTPermissionCallback() {
        @Override
        public void onCallback(boolean allowed) {
            results.add(allowed);
        }
    };

    /** A refusal that the system will not ask again leads to the app's settings; a grant is reported at once. */
    @Test
    public void refusedPermissionOffersTheSettings() {
        LoginActivity activity = startLogin();
        // The permission is not held yet, so the helper asks the system, which Robolectric records
        // as a started request-permissions action; no callback has run yet.
        ARTPermissionManager.newInstance(activity).handlePermissions(null, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(results.isEmpty());

        // Passing PERMISSION_DENIED back with the request's own code and permissions is what the
        // system does after a refusal.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("马上去设置应用权限，授权应用", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // pump lets queued work run before the settings intent is read; that intent is recorded on
        // the application rather than on the activity.
        pump();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is chosen by a package: URI naming this app.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        assertEquals(false, results.get(0));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission now granted, a new helper answers true directly and no further
        // screen is started.
        ARTPermissionManager.newInstance(activity).handlePermissions(null, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(true, results.get(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
