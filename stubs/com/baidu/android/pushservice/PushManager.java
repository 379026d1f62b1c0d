package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for Baidu push's PushManager (a push service, not rebuilt): it logs the start of push
 * work with its api key and the quiet hours, and answers startWork with a registration broadcast
 * to the app's PushMessageReceiver; resuming and stopping are accepted; no message is ever pushed.
 */
public class PushManager {

    private static String quietHours;

    public static synchronized void startWork(Context context, int loginType, String key) {
        Log.d("PushManager", "start " + context.getPackageName() + " key " + key + " type " + loginType);
        // The registration answers the app's receivers: ids made from the key and the device, or
        // an error for a missing key.
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
        if (key == null || key.isEmpty()) {
            bind.putExtra("error_code", 1);
        } else {
            bind.putExtra("app_id", Integer.toHexString(key.hashCode())).putExtra("user_id", Integer.toHexString((key + device).hashCode()))
                    .putExtra("channel_id", Long.toString(((long) (device + key).hashCode() & 0xffffffffL) * 1000003L));
        }
        context.sendBroadcast(bind.putExtra("request_id", Long.toString(System.currentTimeMillis())));
    }

    public static synchronized void resumeWork(Context context) {
    }

    public static synchronized void stopWork(Context context) {
    }

    /** Messages arriving between the start and the end time stay silent; 0:00 to 0:00 is none. */
    public static synchronized void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        quietHours = startHour * 60 + startMinute == endHour * 60 + endMinute ? null
                : String.format("%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute);
        Log.d("PushManager", "quiet " + quietHours);
    }
}
