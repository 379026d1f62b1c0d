/*
 * Runs Android runtime permission requests for one caller at a time and reports a single yes/no to
 * a callback. A caller gets the shared instance through newInstance with an Activity or Fragment
 * and calls handlePermissions. It must then forward the host's permission result to
 * handlePermissionsResult. The host and callback sit in fields shared between those two calls, and
 * callback clears them, so each request needs a fresh newInstance call. When a denial comes with
 * no rationale either before or after the request, a dialog offers the app's system settings page
 * before the result is reported.
 */
package com.duowan.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class ARTPermissionManager {

    /**
     * Host fields are static and shared by every user of the single instance; when both are set,
     * the Activity is used.
     */
    private static Activity mActivity;
    private static Fragment mFragment;

    private String requestPermissionRationale;
    /**
     * Captured just before the system dialog appears; true means the user had denied before
     * without choosing never ask again.
     */
    private boolean shouldShowRequestPermissionRationale;

    private ARTPermissionCallback mCallback;

    /**
     * Only results carrying this code are handled in handlePermissionsResult, so the host must
     * pass the code through unchanged.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 999;     // 动态权限申请对应的请求码

    private static ARTPermissionManager mInstance;

    /**
     * Stores the host and lazily creates the single shared instance; a later call replaces the
     * host but returns the same object, so callback and rationale state carry over until
     * overwritten.
     */
    public static ARTPermissionManager newInstance(Activity activity) {
        mActivity = activity;
        if (mInstance == null) mInstance = new ARTPermissionManager();
        return mInstance;
    }

    public static ARTPermissionManager newInstance(Fragment fragment) {
        mFragment = fragment;
        if (mInstance == null) mInstance = new ARTPermissionManager();
        return mInstance;
    }

    /**
     * Null or empty permissions return without ever calling the callback. Below API 23 permissions
     * are granted at install, so success is reported at once. Otherwise a request is issued only
     * when some permission is still missing; for example, two permissions with one missing
     * triggers a request for both.
     */
    public void handlePermissions(String permissionRequest, ARTPermissionCallback callback, String... permissions) {
        if (permissions == null || permissions.length == 0) return;

        this.requestPermissionRationale = permissionRequest;
        this.mCallback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 如果已经申请到了该权限，直接回调
            if (!checkPermissions(permissions)) {
                requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                callback(true);
            }
        } else {
            callback(true);
        }
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) return;

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // 如果allowed为true表示之前已经申请到了该权限或者现在已获取到该权限，可以进行正常业务流程
            // 如果allowed为false表示上次申请时没有给过该权限，且本次申请时给的拒绝权限并且不再提醒，
            // 所以此时就需要提示用户到应用权限设置页面手动给应用授权

            // 根据每个权限的返回值，来判断用户是否给了应用该权限
            final boolean allowed = verifyGrantResults(grantResults);

            // The settings dialog appears only when rationale was false both before and after a
            // denial, which is how a never-ask-again denial shows. A first-time denial has false
            // before but true after, so it just reports false.
            if (!allowed && !shouldShowRequestPermissionRationale && !shouldShowRequestPermissionRationale(permissions)) {
                // Falls back to the Fragment's context when no Activity was registered.
                final Context context = mActivity != null ? mActivity : mFragment.getContext();
                AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("应用权限设置");
                String message = TextUtils.isEmpty(requestPermissionRationale) ? "马上去设置应用权限，授权应用" : requestPermissionRationale;
                dialog
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                // The intent is started from the application context, which is not
                                // an Activity, so NEW_TASK is set.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intent);
                                // The callback still gets false here, since the user has only been
                                // sent to settings and nothing is granted yet.
                                callback(allowed);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback(allowed);
                            }
                        })
                        .show();
            } else {
                callback(allowed);
            }
        }
    }

    /**
     * Reports once: the callback is cleared after use so a later result cannot reach it, and both
     * hosts are dropped so the next request needs a fresh newInstance.
     */
    private void callback(boolean allowed) {
        if (mCallback != null) {
            mCallback.onCallback(allowed);
            mCallback = null;
        }
        mActivity = null;
        mFragment = null;
    }

    /**
     * handlePermissions calls this only on API 23 and above.
     */
    private void requestPermissions(String[] permissions, int requestCode) {
        // 以前申请过当前权限，并且没有选择永久拒绝，所以返回true，这样在弹出权限申请对话框前就加一个提示
        shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions);

        if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        } else if (mFragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Returns false at the first missing permission; with no host set, every permission passes and
     * the result is true.
     */
    private boolean checkPermissions(String[] permissions) {
        for (String p : permissions) {
            if (mActivity != null) {
                if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else if (mFragment != null && ContextCompat.checkSelfPermission(mFragment.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * One permission that would get a rationale is enough to make the whole set return true.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String p : permissions) {
            if (mActivity != null) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, p)) {
                    return true;
                }
            } else if (mFragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mFragment.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every entry must be granted, and the length check keeps an empty array from counting as
     * granted.
     */
    private boolean verifyGrantResults(int[] grantResults) {
        if (grantResults.length == 0) return false;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }

        return true;
    }

    public interface ARTPermissionCallback {
        void onCallback(boolean allowed);
    }

}
