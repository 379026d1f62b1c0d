/*
 * Hosts two tabs, a user's threads and a user's replies, for a uid carried in the launch intent,
 * which start builds. onCreate finishes at once without that extra; otherwise it titles the screen
 * as the viewer's own or another user's, wires the clicks, and after recreation restores the tab
 * index and finds the existing fragments by tag before calling switchTab. switchTab adds each
 * fragment once, passing the intent extras as its arguments, and afterwards only shows or hides it
 * while toggling the tab's selected state and divider. The current index is saved in
 * onSaveInstanceState so the same tab comes back.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.login.LoginStatus;

public class UserThreadsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Extra key for the target user id, read both here and by the fragments from the arguments
     * switchTab gives them.
     */
    public static final String UID = "com.duowan.bbs.UID";
    /**
     * Fragment tags let onCreate pick up the fragments the FragmentManager recreated instead of
     * adding duplicates.
     */
    private static final String USER_THREADS_FRAGMENT_TAG = "userThreadsFragment";
    private static final String USER_REPLIES_FRAGMENT_TAG = "userRepliesFragment";
    private static final String INDEX_KEY = "com.duowan.bbs.INDEX";
    /**
     * Array position is the tab index: 0 is threads, 1 is replies; the saved index refers to this
     * order.
     */
    private static final int[] TAB_IDS = new int[]{
            R.id.fl_threads_tab,
            R.id.fl_replies_tab,
    };

    private View myThreadsView;
    private View myThreadsDivider;
    private View myRepliesView;
    private View myRepliesDivider;
    private UserThreadsFragment userThreadsFragment;
    private UserRepliesFragment userRepliesFragment;
    private int uid;
    /**
     * Defaults to 0, so a fresh launch opens the threads tab.
     */
    private int index;

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserThreadsActivity.class);
        Bundle data = new Bundle();
        data.putInt(UID, uid);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_threads);
        TextView titleTextView;
        TextView tabThreadsTextView;
        TextView tabRepliesTextView;
        // Without a UID extra the activity finishes and returns before any view wiring.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey(UID)) {
            titleTextView = (TextView) findViewById(R.id.tv_title);
            tabThreadsTextView = (TextView) findViewById(R.id.tv_threads_tab);
            tabRepliesTextView = (TextView) findViewById(R.id.tv_replies_tab);
            uid = getIntent().getExtras().getInt(UID);
            // uid above 0 that differs from the logged-in user's id gets the other-user strings;
            // uid 0 or the viewer's own id gets the "my" strings.
            if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                titleTextView.setText(getString(R.string.ta_threads));
                tabThreadsTextView.setText(getString(R.string.ta_posts));
                tabRepliesTextView.setText(getString(R.string.ta_replies));
            } else {
                titleTextView.setText(getString(R.string.my_threads));
                tabThreadsTextView.setText(getString(R.string.my_posts));
                tabRepliesTextView.setText(getString(R.string.my_replies));
            }
        } else {
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(this);

        myThreadsView = findViewById(R.id.fl_threads_tab);
        myThreadsView.setOnClickListener(this);
        myThreadsDivider = findViewById(R.id.threads_divider);

        myRepliesView = findViewById(R.id.fl_replies_tab);
        myRepliesView.setOnClickListener(this);
        myRepliesDivider = findViewById(R.id.replies_divider);

        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(INDEX_KEY);
            // A saved index outside the array falls back to 0.
            if (index < 0 || index >= TAB_IDS.length) index = 0;

            // Either lookup is null if that tab was never opened before recreation; switchTab then
            // creates it.
            userThreadsFragment = (UserThreadsFragment) getSupportFragmentManager().findFragmentByTag(USER_THREADS_FRAGMENT_TAG);
            userRepliesFragment = (UserRepliesFragment) getSupportFragmentManager().findFragmentByTag(USER_REPLIES_FRAGMENT_TAG);
        }

        // Both tab views start unselected here, so the chosen tab's selection change is detected
        // and its fragment is added or shown.
        switchTab(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INDEX_KEY, index);
    }

    private void switchTab(int index) {
        // index must lie within TAB_IDS; onCreate clamps it and onClick only passes positions
        // found in the array.
        int tabId = TAB_IDS[index];

        this.index = index;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean select;
        select = tabId == R.id.fl_threads_tab;
        // Acting only when the selection changes means tapping the active tab again adds nothing
        // to the transaction.
        if (select != myThreadsView.isSelected()) {
            myThreadsView.setSelected(select);
            myThreadsDivider.setVisibility(select ? View.VISIBLE : View.GONE);

            if (select) {
                if (userThreadsFragment != null) {
                    transaction.show(userThreadsFragment);
                } else {
                    userThreadsFragment = UserThreadsFragment.newInstance();
                    // The intent extras carry UID, which the fragment reads in onViewCreated.
                    userThreadsFragment.setArguments(getIntent().getExtras());
                    transaction.add(R.id.fragment_container, userThreadsFragment, USER_THREADS_FRAGMENT_TAG);
                }
            } else {
                if (userThreadsFragment != null) {
                    transaction.hide(userThreadsFragment);
                }
            }
        }

        // Same steps for the replies tab; when threads is chosen this hides replies, and the
        // reverse.
        select = tabId == R.id.fl_replies_tab;
        if (select != myRepliesView.isSelected()) {
            myRepliesView.setSelected(select);
            myRepliesDivider.setVisibility(select ? View.VISIBLE : View.GONE);

            if (select) {
                if (userRepliesFragment != null) {
                    transaction.show(userRepliesFragment);
                } else {
                    userRepliesFragment = UserRepliesFragment.newInstance();
                    userRepliesFragment.setArguments(getIntent().getExtras());
                    transaction.add(R.id.fragment_container, userRepliesFragment, USER_REPLIES_FRAGMENT_TAG);
                }
            } else {
                if (userRepliesFragment != null) transaction.hide(userRepliesFragment);
            }
        }

        // An empty transaction, as when the current tab is tapped again, is not committed.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        int ret;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                // Maps the clicked view id to its tab position.
                for (int tabIndex = 0; tabIndex < TAB_IDS.length; ++tabIndex) {
                    if (TAB_IDS[tabIndex] == v.getId()) {
                        switchTab(tabIndex);
                        break;
                    }
                }
                if (v.getId() == R.id.fl_threads_tab) {
                    if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                    } else {
                    }
                } else {
                    if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                    } else {
                    }
                }
                // Resolves the effective user id: uid 0 falls back to the logged-in user's id,
                // otherwise uid is used as is.
                if (uid == 0) {
                    ret = LoginStatus.getLoginUser().getUserId();
                } else {
                    ret = uid;
                }
                break;
        }
    }
}
