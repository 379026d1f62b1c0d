package com.duowan;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.duowan.helper.AppPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baidu push callbacks: the registration's ids are saved for bindPush, and a tapped notification
 * opens MainActivity with its custom content (type, or urlType, url and id) as extras.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        if (errorCode == 0) {
            AppPreferencesHelper.savePushParams(appid, userId, channelId);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            JSONObject content = new JSONObject(customContentString == null ? "{}" : customContentString);
            if (content.has("type")) {
                intent.putExtra("type", content.getInt("type"));
            } else if (content.has("urlType")) {
                intent.putExtra("urlType", content.getInt("urlType")).putExtra("url", content.optString("url"))
                        .putExtra("id", content.optString("id"));
            }
        } catch (JSONException e) {
            // Content that is not JSON: the app just opens.
        }
        context.startActivity(intent);
    }
}
