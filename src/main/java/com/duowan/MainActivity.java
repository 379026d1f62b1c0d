/*
 * Runs the main screen: the bottom tab buttons, one container of tab fragments, a status-bar view,
 * and a splash overlay on first creation. onCreate either recovers fragments by tag from a saved
 * state or shows the splash and binds the device, then wires the tab buttons and calls switchTab.
 * switchTab hides every existing fragment and shows or adds the chosen one in a single
 * transaction. Once the splash fade has ended and the activity is resumed, onSplashFinish starts
 * an automatic update check, removes the splash and handles notification extras from the launch
 * intent. Update results arrive as CheckUpdateEvent on the EventBus while the activity is started.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.duowan.api.ApiClient;
import com.duowan.api.comm.UrlModel;
import com.duowan.api.event.CheckUpdateEvent;
import com.duowan.bbs.activity.AttentionFragment;
import com.duowan.bbs.widget.AppToast;
import com.duowan.helper.AppPreferencesHelper;
import com.duowan.helper.UpdateHelper;

import de.greenrobot.event.EventBus;

/**
 * Hosts the bottom tabs. Each tab's fragment is added once and then shown or hidden rather than
 * replaced, so its state survives tab switches. Tab indices are 0 news, 1 video, 2 bxcx, 3
 * recommender, 4 bbs and 5 mine.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Key under which the selected tab index is saved and restored.
     */
    private static final String TAG_INDEX = "tag_index";
    /**
     * Fragment tags let a recreated activity find the fragments the FragmentManager restored,
     * instead of adding duplicates.
     */
    private static final String NEWS_FRAGMENT_TAG = "news_tag";
    private static final String VIDEO_FRAGMENT_TAG = "video_tag";
    private static final String BXCX_FRAGMENT_TAG = "bxcx_tag";
    private static final String RECOMMENDER_FRAGMENT_TAG = "recommender_tag";
    private static final String BBS_FRAGMENT_TAG = "bbs_tag";
    private static final String MINE_FRAGMENT_TAG = "mine_tag";

    /**
     * Milliseconds within which a second back press exits.
     */
    private static final long BACK_PRESSED_INTERVAL = 3000;

    private View mStatusView;
    private View mTabView;

    private View mNewsView;
    private View mVideoView;
    private View mBxcxView;
    private View mRecommenderView;
    private View mBbsView;
    private View mMineView;

    private NewsFragment mNewsFragment;
    private VideoFragment mVideoFragment;
    private WebFragment mBxcxFragment;
    private WebFragment mRecommenderFragment;
    private AttentionFragment mBbsFragment;
    private MineFragment mMineFragment;

    private SplashGuideFragment mSplashGuideFragment;

    /**
     * Time of the last back press that only showed the tip; 0 until the first press.
     */
    private long lastBackPressedTime;
    /**
     * Index of the shown tab, as returned by indexOfChild for the tapped button; it also drives
     * the status view, the padding view and the up-to-date toast.
     */
    private int mTabIndex;
    /**
     * Set when the splash's fade ends; lets onResume finish a splash whose end came while the
     * activity was not resumed.
     */
    private boolean isSplashFinishEnd;
    private UpdateHelper mUpdateHelper;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init Baidu push
        if (AppPreferencesHelper.loadBooleanPreferenceByKey(AppPreferencesHelper.NOTIFICATION_SETTING, true)) {
            // Push starts only when the notification setting is on, and it counts as on if it was
            // never stored.
            PushManager.startWork(getApplicationContext(), 0, MyApplication.getMetaValue("api_key"));
        }

        setContentView(R.layout.activity_main);

        // After recreation, the FragmentManager restores the tab fragments itself. Looking them up
        // by tag puts them back into the fields, so hideFragments can hide them and switchTab
        // shows them rather than adding them again.
        if (savedInstanceState != null) {
            mTabIndex = savedInstanceState.getInt(TAG_INDEX);
            mNewsFragment = (NewsFragment) getSupportFragmentManager().findFragmentByTag(NEWS_FRAGMENT_TAG);
            mVideoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(VIDEO_FRAGMENT_TAG);
            mRecommenderFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(RECOMMENDER_FRAGMENT_TAG);
            mBxcxFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(BXCX_FRAGMENT_TAG);
            mBbsFragment = (AttentionFragment) getSupportFragmentManager().findFragmentByTag(BBS_FRAGMENT_TAG);
            mMineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(MINE_FRAGMENT_TAG);
        } else {
            // A fresh start always opens on news and covers the screen with the splash overlay.
            mTabIndex = 0;
            findViewById(R.id.splash_container).setVisibility(View.VISIBLE);
            mSplashGuideFragment = SplashGuideFragment.newInstance(new SplashGuideFragment.SplashFinishCallback() {
                @Override
                public void onFinishStart() {

                }

                @Override
                public void onFinishEnd() {
                    isSplashFinishEnd = true;
                    // If the activity is not resumed, the work waits for onResume, which checks
                    // the flag.
                    if (isResumed) {
                        onSplashFinish();
                    }
                }
            });
            getSupportFragmentManager().beginTransaction().add(R.id.splash_container, mSplashGuideFragment).commit();
            // Device binding and the channel fetch happen only on a fresh start, not on
            // recreation.
            ApiClient.bindDevice();
            ApiClient.getChannel();
        }
        mUpdateHelper = new UpdateHelper(this);

        mStatusView = findViewById(R.id.status_view);
        mTabView = findViewById(R.id.main_tab_container);
        mNewsView = findViewById(R.id.main_tab_news);
        mNewsView.setOnClickListener(this);
        mVideoView = findViewById(R.id.main_tab_video);
        mVideoView.setOnClickListener(this);
        mRecommenderView = findViewById(R.id.main_tab_recommender);
        mRecommenderView.setOnClickListener(this);
        mBxcxView = findViewById(R.id.main_tab_bxcx);
        mBxcxView.setOnClickListener(this);
        mBbsView = findViewById(R.id.main_tab_bbs);
        mBbsView.setOnClickListener(this);
        mMineView = findViewById(R.id.main_tab_mine);
        mMineView.setOnClickListener(this);
        initStatusView();
        // Selects the restored tab, or news on a fresh start, and adds or shows its fragment.
        switchTab(mTabIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update helper's receiver is held only while the activity is resumed; onPause
        // unregisters it.
        mUpdateHelper.registerReceiver(this);
        // A splash whose fade ended while paused is torn down now.
        if (isSplashFinishEnd && findViewById(R.id.splash_container).getVisibility() == View.VISIBLE) {
            onSplashFinish();
        }
    }

    @Override
    protected void onPause() {
        mUpdateHelper.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so update events posted while the activity
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity already exists, a notification tap is handled right away; the launch
        // intent is handled only by onSplashFinish.
        onNotificationClicked(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so the same tab is shown after recreation.
        outState.putInt(TAG_INDEX, mTabIndex);
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        // Two presses less than 3000 ms apart exit. A press at 1000 shows the tip and one at 3500
        // exits, but one at 4500 would show the tip again and restart the window.
        if (current - lastBackPressedTime < BACK_PRESSED_INTERVAL) {
            super.onBackPressed();
        } else {
            lastBackPressedTime = current;
            Toast.makeText(this, R.string.main_back_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ViewGroup getPaddingView() {
        // Only the forum tab, index 4, supplies a padding view; every other tab returns null.
        return mTabIndex == 4 ? mBbsFragment.getPaddingView() : null;
    }

    @Override
    public int getStatusBarBgRes() {
        // This zero is what switchTab's delayed call passes to tintStatusBar.
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_news:
                // The tab index is the button's position in its parent, so the button order in the
                // layout must match the cases in switchTab.
                switchTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            case R.id.main_tab_video:
                switchTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            case R.id.main_tab_bxcx:
                switchTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            case R.id.main_tab_recommender:
                switchTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            case R.id.main_tab_bbs:
                switchTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            case R.id.main_tab_mine:
                switchTab(((ViewGroup) v.getParent()).indexOfChild(v));
                break;
            default:
                break;
        }
    }

    //event handler
    public void onEventMainThread(CheckUpdateEvent event) {
        // With an update, the dialog appears only while the activity is resumed, but the mine
        // fragment is flagged whenever it is attached.
        if (event.hasUpdate()) {
            if (isResumed) {
                mUpdateHelper.showUpdateDialog(this, event.rsp.data.version_link, event.rsp.data.version_name, event.rsp.data.text);
            }
            if (mMineFragment != null && mMineFragment.isAdded()) {
                mMineFragment.hasUpdate(event.rsp.data.version_name);
            }
        } else if (!event.req.autoCheck) {
            if (mTabIndex == 5) {
                AppToast.makeText(this, "当前已是最新版本", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void onVideoFullscreen(boolean isFullscreen) {
        // Full-screen video hides both the status view and the tab bar; leaving full screen shows
        // both again.
        if (isFullscreen) {
            mStatusView.setVisibility(View.GONE);
            mTabView.setVisibility(View.GONE);
        } else {
            mStatusView.setVisibility(View.VISIBLE);
            mTabView.setVisibility(View.VISIBLE);
        }
    }

    public void checkUpdate(boolean autoCheck) {
        mUpdateHelper.checkUpdate(autoCheck);
    }

    /**
     * 初始化手机状态栏状态
     */
    private void initStatusView() {
        // The status view is shown on KitKat and later except on the forum tab, index 4, and is
        // hidden otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mTabIndex != 4) {
            mStatusView.setVisibility(View.VISIBLE);
        } else {
            mStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击通知栏的图标后的操作
     */
    private void onNotificationClicked(Intent intent) {
        if (intent != null) {
            // A "type" extra takes precedence over the URL extras. It is shifted down by one, so
            // type 1, which is also the default, opens MessageActivity with 0.
            if (intent.hasExtra("type")) {
                int type = intent.getIntExtra("type", 1);
                MessageActivity.start(this, type - 1);
            } else if (intent.hasExtra("urlType") && intent.hasExtra("url") && intent.hasExtra("id")) {
                UrlModel urlModel = new UrlModel();
                urlModel.type = intent.getIntExtra("urlType", 0);
                urlModel.id = intent.getStringExtra("id");
                urlModel.url = intent.getStringExtra("url");
                urlModel.clickUrlMode(this, "", "", "");
            }
        }
    }

    /**
     * splash加载完成后的显示
     */
    private void onSplashFinish() {
        // The flag check guards both callers, so the splash is removed only after its fade has
        // ended.
        if (isSplashFinishEnd) {
            // This is an automatic check, so an up-to-date result shows no toast.
            checkUpdate(true);
            getSupportFragmentManager().beginTransaction().remove(mSplashGuideFragment).commit();
            findViewById(R.id.splash_container).setVisibility(View.GONE);
            // The launch intent's notification extras are handled after the splash is gone.
            onNotificationClicked(getIntent());
        }
    }

    private void switchTab(int index) {
        // Set before the transaction so that initStatusView and getPaddingView see the new tab.
        mTabIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        clearSelection();
        // Every created fragment is hidden first, so after the commit only the chosen tab is
        // visible.
        hideFragments(transaction);
        switch (index) {
            case 1:
                mVideoView.setSelected(true);
                if (mVideoFragment == null) {
                    mVideoFragment = VideoFragment.newInstance();
                    transaction.add(R.id.main_container, mVideoFragment, VIDEO_FRAGMENT_TAG);
                } else {
                    transaction.show(mVideoFragment);
                }
                break;
            case 2:
                mBxcxView.setSelected(true);
                if (mBxcxFragment == null) {
                    mBxcxFragment = WebFragment.newInstance("http://cr.app.example/baoxiang/");
                    transaction.add(R.id.main_container, mBxcxFragment, BXCX_FRAGMENT_TAG);
                } else {
                    transaction.show(mBxcxFragment);
                }
                break;
            case 3:
                mRecommenderView.setSelected(true);
                if (mRecommenderFragment == null) {
                    mRecommenderFragment = WebFragment.newInstance("http://cr.app.example/Mdesknewlist/index.html");
                    transaction.add(R.id.main_container, mRecommenderFragment, RECOMMENDER_FRAGMENT_TAG);
                } else {
                    transaction.show(mRecommenderFragment);
                }
                break;
            case 4:
                mBbsView.setSelected(true);
                if (mBbsFragment == null) {
                    mBbsFragment = AttentionFragment.newInstance(2593);
                    transaction.add(R.id.main_container, mBbsFragment, BBS_FRAGMENT_TAG);
                } else {
                    transaction.show(mBbsFragment);
                }
                break;
            case 5:
                mMineView.setSelected(true);
                if (mMineFragment == null) {
                    mMineFragment = MineFragment.newInstance();
                    transaction.add(R.id.main_container, mMineFragment, MINE_FRAGMENT_TAG);
                } else {
                    transaction.show(mMineFragment);
                }
                break;
            // Index 0 and any unknown index fall back to news.
            default:
                mNewsView.setSelected(true);
                if (mNewsFragment == null) {
                    mNewsFragment = NewsFragment.newInstance();
                    transaction.add(R.id.main_container, mNewsFragment, NEWS_FRAGMENT_TAG);
                } else {
                    transaction.show(mNewsFragment);
                }
                break;
        }
        // The commit is asynchronous, so a fragment added here is not yet attached when the lines
        // below run.
        transaction.commit();
        initStatusView();
        if (mTabIndex == 4) {
            // Right after the forum fragment is first added it is not yet attached, so the
            // status-bar tint is applied 100 ms later. A forum fragment that already exists skips
            // this.
            if (mBbsFragment != null && !mBbsFragment.isAdded()) {
                mBbsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tintStatusBar(getStatusBarBgRes());
                    }
                }, 100);
            }
        }
    }

    /**
     * Deselects all six buttons so that only the one switchTab selects stays highlighted.
     */
    private void clearSelection() {
        mNewsView.setSelected(false);
        mVideoView.setSelected(false);
        mRecommenderView.setSelected(false);
        mBbsView.setSelected(false);
        mMineView.setSelected(false);
        mBxcxView.setSelected(false);
    }

    /**
     * Hides only fragments that were already created; null fields are tabs that were never
     * visited.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mNewsFragment != null) {
            transaction.hide(mNewsFragment);
        }
        if (mVideoFragment != null) {
            transaction.hide(mVideoFragment);
        }
        if (mRecommenderFragment != null) {
            transaction.hide(mRecommenderFragment);
        }
        if (mBxcxFragment != null) {
            transaction.hide(mBxcxFragment);
        }
        if (mBbsFragment != null) {
            transaction.hide(mBbsFragment);
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment);
        }
    }
}
