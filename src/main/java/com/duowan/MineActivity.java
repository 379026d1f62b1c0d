/*
 * Hosts MineFragment and, while it is visible, turns CheckUpdateEvent posts into either an update
 * dialog or an up-to-date toast. EventBus registration spans onStart to onStop, and UpdateHelper's
 * receiver is registered only between onResume and onPause.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.helper.UpdateHelper;

import de.greenrobot.event.EventBus;

/**
 * The mine page on its own screen, as NewMwboxServ.toMine opens it. It answers the page's update
 * check as MainActivity does, which is stopped (and deaf to events) under it.
 */
public class MineActivity extends BaseFragmentActivity {

    private UpdateHelper mUpdateHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MineActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Created in onCreate, before any lifecycle callback that uses it, so onResume and onPause
        // never see null.
        mUpdateHelper = new UpdateHelper(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MineFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUpdateHelper.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        mUpdateHelper.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the dialog when the server's version code is higher than the installed one. Otherwise
     * the toast appears only for a check the user asked for, so background checks that find no
     * update stay silent. The method name makes EventBus deliver the event on the main thread.
     */
    public void onEventMainThread(CheckUpdateEvent event) {
        if (event.hasUpdate()) {
            mUpdateHelper.showUpdateDialog(this, event.rsp.data.version_link, event.rsp.data.version_name, event.rsp.data.text);
        } else if (!event.req.autoCheck) {
            AppToast.makeText(this, "当前已是最新版本", Toast.LENGTH_LONG).show();
        }
    }
}
