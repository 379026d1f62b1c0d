/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download succeeds. The download id and URL are stored in the default SharedPreferences, so a
 * repeated add for the same URL reuses a pending, running, paused or finished download instead of
 * enqueuing another. As a BroadcastReceiver registered for download-complete broadcasts, onReceive
 * checks the stored download and launches the installer on success. showUpdateDialog records
 * analytics events and calls add when the user accepts.
 */
package com.duowan.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.duowan.R;
import com.duowan.api.ApiClient;
import com.duowan.view.PopupDialog;
import com.yy.hiidostatis.api.HiidoSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateHelper extends BroadcastReceiver {
    private final String DOWNLOAD_ID_KEY = "DOWNLOAD_ID";
    private final String DOWNLOAD_URL_KEY = "DOWNLOAD_URL";
    private final String MimeType = "application/vnd.android.package-archive";

    private SharedPreferences mSharedPreferences;
    private DownloadManager mDownloadManager;
    private Context mContext;

    public UpdateHelper(Context context) {
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
    }

    /**
     * A download is enqueued when no id is stored, when the stored URL differs, or when
     * queryDownloadStatus returns false. That last call also removes a failed or unknown download,
     * and it opens the installer if the stored download already succeeded. Because of
     * short-circuiting, a different URL skips the status check, and the new id simply overwrites
     * the stored one.
     */
    public void add(String url) {
        if (!mSharedPreferences.contains(DOWNLOAD_ID_KEY)) {
            long id = addInDownloadManger(url);
            mSharedPreferences.edit().putLong(DOWNLOAD_ID_KEY, id).putString(DOWNLOAD_URL_KEY, url).commit();
        } else if (!url.equals(mSharedPreferences.getString(DOWNLOAD_URL_KEY, null)) || !queryDownloadStatus(mContext)) {
            long id = addInDownloadManger(url);
            mSharedPreferences.edit().putLong(DOWNLOAD_ID_KEY, id).putString(DOWNLOAD_URL_KEY, url).commit();
        }
    }

    /**
     * The file name is the last path segment of the raw URL; for example, ".../app/v2.apk" saves
     * as v2.apk in the app's external Downloads directory. Mobile and Wi-Fi are both allowed,
     * roaming is not, and the notification stays visible after completion.
     */
    private long addInDownloadManger(String url) {
        Uri resource = Uri.parse(encodeGB(url));
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setMimeType(MimeType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/") + 1));
        request.setDescription(mContext.getString(R.string.app_name));
        request.setTitle(mContext.getString(R.string.app_name));
        return mDownloadManager.enqueue(request);
    }

    public void registerReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    private String encodeGB(String string) {
        String split[] = string.split("/");

        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            split[0] = split[0] + "/" + split[i];
        }

        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }

    public void checkUpdate(boolean autoCheck) {
        ApiClient.checkUpdate(autoCheck);
    }

    public void showUpdateDialog(Activity activity, final String url, String versionName, String content) {
        HiidoSDK.instance().reportTimesEvent(0, "show_update_dialog");
        PopupDialog popDialog = new PopupDialog(activity);
        popDialog.setListener(new PopupDialog.OnDialogListener() {

            @Override
            public void ok() {
                HiidoSDK.instance().reportTimesEvent(0, "click_update_dialog_item_upgrade");
                add(url);
            }

            @Override
            public void cancel() {
            }
        });
        popDialog.setTitle(activity.getString(R.string.update_title, versionName)).setMsg(content).setBtnText(activity.getString(R.string.update_version), null).show(activity.getWindow().getDecorView().getRootView());
    }

    /**
     * Returns true when the stored download exists and has not failed; a successful download also
     * launches the installer here. A failed download, or an id with no row (0 when no key is
     * stored), is removed and returns false. A null cursor returns false without removing
     * anything.
     */
    private boolean queryDownloadStatus(Context context) {
        boolean viewDownload = false;
        DownloadManager.Query query = new DownloadManager.Query();
        long downloadId = mSharedPreferences.getLong(DOWNLOAD_ID_KEY, 0L);
        query.setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        installApp(context, cursor);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        remove(downloadId);
                        break;
                }
                // A failed download is removed, and the caller starts a new one.
                viewDownload = status != DownloadManager.STATUS_FAILED;
            } else {
                remove(downloadId);
            }
            cursor.close();
        }
        return viewDownload;
    }

    /**
     * COLUMN_LOCAL_URI is the downloaded file's URI. NEW_TASK is required because the context may
     * be the receiver's context rather than an Activity.
     */
    private void installApp(Context context, Cursor cursor) {
        String fileUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(fileUri), MimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only the id is cleared, so the next add finds no id and enqueues again; the stored URL
     * remains.
     */
    private void remove(long id) {
        mDownloadManager.remove(id);
        mSharedPreferences.edit().remove(DOWNLOAD_ID_KEY).commit();
    }

    /**
     * This runs for every download-complete broadcast after registerReceiver, whichever download
     * finished, and only checks the stored id.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        queryDownloadStatus(context);
    }
}
