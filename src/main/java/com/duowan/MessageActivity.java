/*
 * Switches between two message fragments in one container by showing and hiding them rather than
 * replacing them, so each keeps its state once created. Fragments are created on first selection
 * and tagged "0" or "1"; onCreate looks those tags up first so restored fragments are reused after
 * recreation. Tab views and fragment slots share the same index.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Replies (index 0) and system notices (index 1) in two tabs.
 */
public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String INDEX = "index";

    /**
     * Slot i holds the fragment for tab i, or null until that tab is first shown.
     */
    private Fragment[] mFragments = new Fragment[2];
    private View[] mTabs = new View[2];

    public static void start(Context context) {
        start(context, 0);
    }

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mTabs[0] = findViewById(R.id.tv_reply_message);
        mTabs[1] = findViewById(R.id.tv_system_message);
        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);
        // Non-null only when the activity is recreated and the manager has restored a fragment
        // that switchTab added earlier.
        mFragments[0] = getSupportFragmentManager().findFragmentByTag("0");
        mFragments[1] = getSupportFragmentManager().findFragmentByTag("1");
        // Any index other than 1, such as 5, falls back to 0, keeping it inside the two-slot
        // arrays.
        switchTab(getIntent().getIntExtra(INDEX, 0) == 1 ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_reply_message:
                switchTab(0);
                break;
            case R.id.tv_system_message:
                switchTab(1);
                break;
        }
    }

    /**
     * Marks only the chosen tab as selected, then in one transaction adds or shows its fragment
     * and hides the other one if it exists. Example: a first call with 1 adds
     * SystemMessageFragment tagged "1"; a later call with 0 adds the reply fragment and hides
     * fragment 1.
     */
    private void switchTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setSelected(i == index);
            if (i == index) {
                if (mFragments[i] == null) {
                    mFragments[i] = i == 0 ? new ReplyMessageFragment() : new SystemMessageFragment();
                    transaction.add(R.id.fragment_container, mFragments[i], String.valueOf(i));
                } else {
                    transaction.show(mFragments[i]);
                }
            } else if (mFragments[i] != null) {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
    }
}
