/*
 * Shows the signed-in user's friends by name in a plain list. It loads page 1 in onCreate and asks
 * for the next page each time a GetFriendListEvent brings a full one, so every page loads in turn
 * without scrolling. A tap returns the chosen name with RESULT_OK and closes the screen. A reply
 * that needs login opens the login screen and closes this one.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.event.GetFriendListEvent;
import com.duowan.login.LoginController;

import de.greenrobot.event.EventBus;

/**
 * Lists the signed-in user's friends, page after page; tapping one returns its name under
 * "username" to the activity that started this one.
 */
public class SelectFriendActivity extends BaseFragmentActivity {

    public static final int REQUEST_CODE = 1002;

    private ArrayAdapter<String> adapter;

    /**
     * The context must be an Activity, which gets the chosen name in onActivityResult under
     * REQUEST_CODE.
     */
    public static void startForResult(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, SelectFriendActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_friends);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("username", adapter.getItem(position)));
                finish();
            }
        });
        // Registering before the first request ensures its reply has a receiver.
        EventBus.getDefault().register(this);
        ApiClient2.getFriendList(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GetFriendListEvent event) {
        if (event.isSuccess() && event.rsp.Variables.list != null) {
            for (GetFriendVar.FriendItem friendItem : event.rsp.Variables.list) {
                adapter.add(friendItem.username);
            }
            // A full page may be followed by another.
            if (event.rsp.Variables.list.size() >= event.rsp.Variables.perpage) {
                ApiClient2.getFriendList(event.req.pageIndex + 1);
            }
        } else if (event.rsp != null && event.rsp.needLogin()) {
            startActivity(LoginController.getLoginIntent(this));
            finish();
        }
    }
}
