/*
 * A FrameLayout base for a video player. It turns playback callbacks into status changes and into
 * calls on three collaborators: a controller view listener, a PlayerController and a
 * PlaybackEventListener. It also turns key presses and touches into play/pause, seek, volume,
 * brightness and fullscreen actions. The hooks createPlayer and attachController, the playback
 * methods and the queries are empty or return false or 0 in this class. setFullscreenMode saves
 * the view size, parent size and window flags, goes landscape and hides every other leaf view of
 * the activity; leaving fullscreen restores them and swaps in a fresh controller view. Vertical
 * edge swipes drive volume or brightness through one overlay that endGesture hides half a second
 * after the finger lifts.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.duowan.vhuya.R;
import com.duowan.vhuya.listener.PlaybackEventListener;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerView extends FrameLayout implements PlayerListener {
    /**
     * Play status codes stored in mPlayStatus; they are instance fields, so every view carries its
     * own copy of the same values.
     */
    public final int PLAYING = 1;
    public final int PAUSED = 2;
    public final int COMPLETED = 3;
    public final int STOPPED = 4;
    public final int ERROR = 5;
    /**
     * Starts as STOPPED and is set by playerPlaying, playerPaused, playerCompleted, playerStop and
     * playerError; loading and buffering callbacks leave it unchanged.
     */
    public int mPlayStatus = STOPPED;

    public String mUrl;
    public boolean isFullscreen;
    public int mVideoWidth, mVideoHeight;
    public int mLastPlayPosition;

    public boolean mCustomFullscreen;

    /**
     * Leaf views that hideOtherViews set to GONE, split by their visibility before hiding, so
     * showOtherViews can give each back its old VISIBLE or INVISIBLE state.
     */
    private List<View> visibleViews = new ArrayList<View>();
    private List<View> invisibleViews = new ArrayList<View>();

    /**
     * Whole window flag word saved on entering fullscreen and written back on leaving it.
     */
    private int flags;

    /**
     * Point of the last ACTION_DOWN; onTouchEvent measures tap slop from it, and swipe length is
     * taken from it on each ACTION_MOVE.
     */
    private float downX, downY;
    /**
     * Set only on ACTION_MOVE and read at ACTION_UP to decide whether the gesture was a horizontal
     * swipe.
     */
    private float distanceX;
    private float distanceY;
    /**
     * Tap counter for double-tap detection; a down more than 300 ms after firstClick resets it,
     * and only a single tap's UP sets firstClick.
     */
    private int count;
    private long firstClick, lastClick;
    /**
     * Pixel size of this view just before entering fullscreen, written back on exit.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Copy of the parent's layout params taken on entering fullscreen; it is null until the first
     * entry, and leaving fullscreen skips all layout restoring while it is null.
     */
    private ViewGroup.LayoutParams mParentLayoutParams;
    /**
     * setControllerViewListener and onAttachedToWindow call attachController only while this is
     * false; setFullscreenMode calls attachController directly for each new controller view.
     */
    private boolean hasAttachController;

    public PlaybackEventListener playbackEventListener;
    public ControllerViewListener controllerViewListener;
    public PlayerController playerController;

    // 声音
    private AudioManager mAudioManager;
    // 最大声音
    private int mMaxVolume;
    // 当前声音
    private int mVolume = -1;
    // 当前亮度
    private float mBrightness = -1f;

    /**
     * Overlay shared by volume and brightness; its icon shows which one is changing and its bar
     * runs 0 to 100.
     */
    private View mVolumeBrightnessView;
    private ImageView mBackgroundView;
    private ProgressBar mProgressBar;

    /**
     * When false, onTouchEvent returns false at once, so taps, swipes and scroll gestures are all
     * ignored.
     */
    public boolean mTouchable = true;

    private GestureDetector mGestureDetector;

    public BasePlayerView(Context context) {
        this(context, null);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs from the constructor, so an override runs before its own class's field initializers
        // have run.
        createPlayer();
        addVolumeBrightnessView();
        setBackgroundResource(android.R.color.black);
        mGestureDetector = new GestureDetector(getContext(), onGestureListener);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Used to scale volume slides; onVolumeSlide multiplies by it and divides by it.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setPlaybackEventListener(PlaybackEventListener playbackEventListener) {
        this.playbackEventListener = playbackEventListener;
    }

    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    public void setControllerViewListener(ControllerViewListener controllerViewListener) {
        this.controllerViewListener = controllerViewListener;
        // Attaching waits until a listener exists; onAttachedToWindow repeats the same check, so
        // either order of setting and attaching works.
        if (controllerViewListener != null && !hasAttachController) {
            attachController();
            hasAttachController = true;
        }
    }

    public void setTouchable(boolean mTouchable) {
        this.mTouchable = mTouchable;
    }

    public void setCustomFullscreen(boolean mCustomFullscreen) {
        this.mCustomFullscreen = mCustomFullscreen;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (controllerViewListener != null && !hasAttachController) {
            attachController();
            hasAttachController = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setVideoPath(String url) {

    }

    @Override
    public void reCreatePlayer() {

    }

    public void createPlayer() {

    }

    public void attachController() {

    }

    /**
     * Reverses hideOtherViews using the two lists it filled; the lists are cleared at the next
     * hide, not here.
     */
    public void showOtherViews() {
        for (View view : invisibleViews) {
            view.setVisibility(View.INVISIBLE);
        }
        for (View view : visibleViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void playerTimeChanged(int time, int totalTime) {
        if (controllerViewListener != null) {
            controllerViewListener.setProgress(time, totalTime);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void seekTo(int time) {
    }

    @Override
    public void changeVideoRate(String url) {
    }

    @Override
    public void fullscreen(boolean fullscreen) {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isInPlaybackState() {
        return false;
    }

    @Override
    public void releasePlayer() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * Loading is reported only to the PlayerController and does not change mPlayStatus.
     */
    public void playerLoading() {
        if (playerController != null) {
            playerController.reportVideoLoading();
        }
    }

    public void playerBuffering(int percent) {
        if (playbackEventListener != null) {
            playbackEventListener.onBuffering(percent);
        }
    }

    public void playerPlaying() {
        mPlayStatus = PLAYING;
        if (playerController != null) {
            playerController.reportVideoPlaying();
        }

        if (playbackEventListener != null) {
            playbackEventListener.onPlaying();
        }
    }

    public void playerPaused() {
        mPlayStatus = PAUSED;
        if (controllerViewListener != null) {
            controllerViewListener.updatePausePlayButton();
        }

        if (playbackEventListener != null) {
            playbackEventListener.onVideoPause();
        }
    }

    /**
     * Shows the controller with its bar rewound to 0 of totalTime, then marks COMPLETED and
     * notifies the playback listener.
     */
    public void playerCompleted(int totalTime) {
        if (controllerViewListener != null) {
            controllerViewListener.setControllerViewVisibility(true);
            controllerViewListener.updatePausePlayButton();
            controllerViewListener.setProgress(0, totalTime);
        }

        mPlayStatus = COMPLETED;

        if (playbackEventListener != null) {
            playbackEventListener.onVideoComplete();
        }
    }

    public void playerStop() {
        mPlayStatus = STOPPED;

        if (playbackEventListener != null) {
            playbackEventListener.onVideoStop();
        }
    }

    /**
     * Falls back in order. If the PlayerController has another URL and playNextUrl returns true,
     * only the loading view is shown. Otherwise the error view gets the generic message, or a
     * toast appears when there is no controller listener. When playNextUrl succeeds without a
     * controller listener, nothing is shown.
     */
    public void playerError() {
        mPlayStatus = ERROR;

        if (playerController != null && playerController.playNextUrl()) {
            if (controllerViewListener != null) {
                controllerViewListener.setLoadingViewVisibility(true);
            }
        } else if (controllerViewListener != null) {
            controllerViewListener.setErrorViewVisibility(true, getContext().getString(R.string.vhuya_player_error_text_unknown));
        } else {
            Toast.makeText(getContext(), R.string.vhuya_player_error_text_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing if already in the requested mode; casts the context to Activity and the parent
     * to ViewGroup, so the view must sit in a ViewGroup inside an Activity.
     */
    public void setFullscreenMode(boolean fullscreen) {
        if (fullscreen != isFullscreen) {
            isFullscreen = fullscreen;

            BaseControllerView controllerView = null;

            if (isFullscreen) {
                // Saved before the params become MATCH_PARENT, since leaving fullscreen restores
                // exactly these.
                mWidth = getWidth();
                mHeight = getHeight();

                // Only width and height are read back from this copy when leaving fullscreen.
                mParentLayoutParams = new ViewGroup.LayoutParams(((ViewGroup) getParent()).getLayoutParams());

                WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow()
                        .getAttributes();
                // Saving the full flag word lets the exit path write it back whole, which undoes
                // the FLAG_FULLSCREEN set next if it was not set before.
                flags = attrs.flags;

                ((Activity) getContext()).getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) getContext()).getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // Both this view and its parent go MATCH_PARENT; widening the parent alone would
                // leave this view at its old fixed size.
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                setLayoutParams(params);

                ViewGroup.LayoutParams parentParams = ((ViewGroup) getParent()).getLayoutParams();
                parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ((ViewGroup) getParent()).setLayoutParams(parentParams);

                // hide other views
                hideOtherViews();

                // change to Full screen controller view
                controllerView = new LandscapeControllerView(getContext());
            } else {
                // With no saved parent params the layout is left alone and controllerView stays
                // null, so no controller swap happens; isFullscreen is still false afterwards and
                // the listener is still notified.
                if (mParentLayoutParams != null) {
                    WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow()
                            .getAttributes();
                    attrs.flags = flags;
                    ((Activity) getContext()).getWindow().setAttributes(attrs);

                    ((Activity) getContext()).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    // Restores the pixel size saved on entry rather than the original params, so a
                    // WRAP_CONTENT or MATCH_PARENT size comes back as a fixed one.
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = mWidth;
                    params.height = mHeight;
                    setLayoutParams(params);

                    ViewGroup.LayoutParams parentParams = ((ViewGroup) getParent()).getLayoutParams();
                    parentParams.width = mParentLayoutParams.width;
                    parentParams.height = mParentLayoutParams.height;
                    ((ViewGroup) getParent()).setLayoutParams(parentParams);

                    // show other views
                    showOtherViews();

                    // change to Portrait controller view
                    controllerView = new PortraitControllerView(getContext());
                }
            }

            // Removes the first child of either controller type, then links the new one with this
            // view and the PlayerController. attachController is called here because
            // setControllerViewListener calls it only while hasAttachController is false.
            // playerController is dereferenced, so it must be set before switching modes.
            if (controllerView != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof LandscapeControllerView || getChildAt(i) instanceof PortraitControllerView) {
                        removeViewAt(i);
                        break;
                    }
                }
                setControllerViewListener(controllerView);
                controllerView.setPlayerListener(this);
                controllerView.setPlayerController(playerController);
                playerController.mControllerViewListener = controllerView;
                attachController();
                controllerView.asyncState();
                controllerView.asyncVideoRate(playerController.rates, playerController.mCurrentPlaybackRate);
            }

            if (playbackEventListener != null) {
                playbackEventListener.onFullscreen(isFullscreen);
            }
        }
    }

    /**
     * Inflated without attaching so it can be added with centred FrameLayout params; the 0 to 100
     * range matches the percentages the volume and brightness slides compute.
     */
    private void addVolumeBrightnessView() {
        mVolumeBrightnessView = LayoutInflater.from(getContext()).inflate(R.layout.vhuya_volume_brightness_view, this, false);
        mBackgroundView = (ImageView) mVolumeBrightnessView.findViewById(R.id.vhuya_iv_bg);
        mProgressBar = (ProgressBar) mVolumeBrightnessView.findViewById(R.id.vhuya_progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mVolumeBrightnessView, params);
    }

    /**
     * Walks the first child of the activity's content view, which must exist and, like content
     * itself, be reachable as a ViewGroup.
     */
    private void hideOtherViews() {
        visibleViews.clear();
        invisibleViews.clear();
        final View decorView = ((Activity) getContext()).getWindow().getDecorView();
        View rootView = decorView.findViewById(android.R.id.content);
        rootView = ((ViewGroup) rootView).getChildAt(0);

        hideOtherViews(rootView);
    }

    /**
     * Subtrees rooted at the player view types or a landscape controller are skipped, as is
     * anything already GONE, which therefore stays GONE after restore. A ViewGroup with children
     * is descended into. Every other view, a leaf or an empty group, is recorded by its visibility
     * and set GONE, so only leaves are hidden.
     */
    private void hideOtherViews(View rootView) {
        if (rootView instanceof VhuyaPlayerView || rootView instanceof PlayerView
                || rootView instanceof MediaPlayerView
                || rootView instanceof LandscapeControllerView
                || rootView.getVisibility() == View.GONE)
            return;

        if (rootView instanceof ViewGroup && ((ViewGroup) rootView).getChildCount() > 0) {
            int childCount = ((ViewGroup) rootView).getChildCount();
            for (int i = 0; i < childCount; i++) {
                hideOtherViews(((ViewGroup) rootView).getChildAt(i));
            }
        } else {
            if (rootView.getVisibility() == VISIBLE) {
                visibleViews.add(rootView);
            } else {
                invisibleViews.add(rootView);
            }
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first ACTION_DOWN of a key (repeat count 0) is handled; repeats and key-ups fall
     * through to the superclass. Every media key and back use playerController, which must be
     * non-null.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (uniqueDown) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (playerController.isPlaying()) {
                    playerController.pausePlay();
                } else {
                    playerController.play();
                }
                if (controllerViewListener != null) {
                    controllerViewListener.updatePausePlayButton();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                playerController.play();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                playerController.pausePlay();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
                return super.dispatchKeyEvent(event);
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back first leaves fullscreen, going through the controller listener when there
                // is one. Outside fullscreen it pauses a playing video. It is passed on only when
                // neither applies.
                if (isFullscreen) {
                    if (controllerViewListener != null) {
                        controllerViewListener.setFullscreen(!isFullscreen);
                        return true;
                    }
                    setFullscreenMode(!isFullscreen);
                    return true;
                } else if (playerController.isPlaying()) {
                    playerController.pausePlay();
                    if (controllerViewListener != null) {
                        controllerViewListener.updatePausePlayButton();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Any trackball event toggles the controller, and returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (controllerViewListener != null) {
            controllerViewListener.toggleControllerVisibility();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The GestureDetector sees each event first; if it reports the event handled, the tap and
        // swipe logic below is skipped.
        if (!mTouchable) return false;

        if (mGestureDetector.onTouchEvent(event))
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();

                // A down more than 300 ms after the last single tap starts a new count, so count
                // reaches 2 only for a second down within 300 ms of a single-tap UP.
                if (System.currentTimeMillis() - firstClick > 300) {
                    count = 0;
                }

                count++;

                break;
            case MotionEvent.ACTION_MOVE:

                distanceX = event.getX() - downX;
                distanceY = event.getY() - downY;

                break;
            case MotionEvent.ACTION_UP:
                // A tap is an UP within 5 px of the down point on both axes. Example: a first
                // tap's UP at t=1000 sets firstClick; a down at t=1200 makes count 2; its UP at
                // t=1250 gives 250 < 300 and toggles fullscreen. A third tap does nothing.
                if (Math.abs(event.getX() - downX) < 5.0f && Math.abs(event.getY() - downY) < 5.0f) {
                    if (count == 1) {
                        // single click
                        firstClick = System.currentTimeMillis();

                        if (controllerViewListener != null) {
                            controllerViewListener.toggleControllerVisibility();
                        }
                    } else if (count == 2) {
                        // double click
                        lastClick = System.currentTimeMillis();
                        if ((lastClick - firstClick) < 300) {
                            if (controllerViewListener != null) {
                                controllerViewListener.setFullscreen(!isFullscreen);
                            }
                            else {
                                setFullscreenMode(!isFullscreen);
                            }
                        }
                    }

                } else if (Math.abs(distanceX) > 100 && Math.abs(distanceX) > 3 * Math.abs(distanceY)) {
                    // A swipe needs more than 100 px of x travel and more than three times the y
                    // travel; right adds 10000 and left adds -6000 to the position. Example:
                    // distanceX -150 and distanceY 30 give 150 > 90, so it seeks back.
                    if (distanceX > 100) {  // seek forward
                        onPositionSlide(10 * 1000);
                    } else if (distanceX < -100) {  // seek back
                        onPositionSlide(-6 * 1000);
                    }
                }
                // Runs on every UP, tap or swipe, so the overlay timer and slide bases are always
                // reset.
                endGesture();

                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                break;

        }
        return true;
    }

    /**
     * Only clearly vertical scroll steps (|dy| over three times |dx|) act. The gesture's start
     * point picks the side: the right third changes volume, the left third brightness, and the
     * middle third nothing. The amount is the total vertical travel since the down divided by half
     * the display height, so sliding up half the screen gives +1.0. The super result is returned.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            float mOldX = e1.getX(), mOldY = e1.getY();

            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            int windowWidth = display.getWidth();
            int windowHeight = display.getHeight();

            if (Math.abs(distanceY) > 3 * Math.abs(distanceX)) {
                int y = (int) e2.getY();
                // right screen
                if (mOldX > windowWidth * 2.0 / 3) {
                    onVolumeSlide((mOldY - y) / (windowHeight / 2));
                }
                // left screen
                else if (mOldX < windowWidth / 3.0) {
                    onBrightnessSlide((mOldY - y) / (windowHeight / 2));
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    /**
     * Resetting both bases makes the next gesture re-read the current volume and brightness;
     * removing pending messages first leaves one 500 ms hide timer.
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;

        mDismissHandler.removeMessages(0);
        mDismissHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // The first call of a gesture captures the base and shows the overlay with the volume
        // icon; later calls reuse that base.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;

            mBackgroundView.setImageResource(R.drawable.vhuya_video_volumn_bg);
            mVolumeBrightnessView.setVisibility(View.VISIBLE);
        }

        // percent is the total travel so far, so each call sets an absolute level from the base.
        // Example: max 15, base 6 and percent 0.4 give 12; percent 1.0 gives 21, clamped to 15.
        float index = mMaxVolume * percent + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        // Flags 0 keep the system volume panel hidden, since the overlay shows the level.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);

        // Example: 12 of max 15 gives a bar at 80.
        mProgressBar.setProgress((int) (index / mMaxVolume * 100));
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        // A window brightness of 0 or below (negative means the system default) starts from 0.5
        // instead, and a value between 0 and 0.01 is raised to 0.01.
        if (mBrightness < 0f) {
            mBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.0f)
                mBrightness = 0.5f;

            if (mBrightness < 0.01f)
                mBrightness = 0.01f;

            mBackgroundView.setImageResource(R.drawable.vhuya_video_brightness_bg);
            mVolumeBrightnessView.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();

        // Example: base 0.5 and percent 0.3 give 0.8; percent -0.7 gives -0.2, clamped to 0.01.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;

        ((Activity) getContext()).getWindow().setAttributes(lpa);

        mProgressBar.setProgress((int) (lpa.screenBrightness * 100));
    }

    /**
     * 滑动改变进度
     *
     * @param offset
     */
    private void onPositionSlide(int offset) {
        // The target is not clamped here, so range handling rests with seekTo.
        seekTo(getCurrentPosition() + offset);
    }

    /**
     * Bound to the looper of the thread that constructs the view; message 0, posted by endGesture,
     * hides the overlay.
     */
    private Handler mDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // dismiss Status
                case 0:

                    mVolumeBrightnessView.setVisibility(View.GONE);

                    break;

            }
        }
    };
}
