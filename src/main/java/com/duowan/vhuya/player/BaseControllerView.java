/*
 * An abstract FrameLayout overlay that draws a video player's controls: top and bottom bars,
 * play/pause, a seek bar with time labels, a full-screen toggle, a rate popup, loading, thumbnail
 * and error views, and a barrage checkbox and input. Subclasses supply the layout through getView,
 * and attachControllerView must run before the other view methods, because it inflates that layout
 * and binds every child field. User actions go out to PlayerListener for playback and to
 * PlayerController for orientation and rate changes. The player pushes duration, progress,
 * thumbnails and rate lists back through the ControllerViewListener methods. A Handler hides the
 * bars after a timeout and applies thumbnail bitmaps, mShowing tracks whether the bars are up, and
 * isLocked freezes both show and hide.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.R;
import com.duowan.vhuya.model.VideoPlaybackModel;
import com.duowan.vhuya.util.DateUtil;
import com.duowan.vhuya.util.UnitConverter;

import java.util.List;

public abstract class BaseControllerView extends FrameLayout implements ControllerViewListener {
	/**
	 * Milliseconds the bars stay up after show() before a FADE_OUT message hides them.
	 */
	private static final int DEFAULT_TIMEOUT = 5000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_THUMBNAIL = 3;

	/**
	 * While true, show and hide both return at once, so the bars keep their current state and no
	 * fade is rescheduled.
	 */
	public boolean isLocked;
	/**
	 * Set only by the barrage checkbox listener, which also runs when initControllerView restores
	 * the saved preference and the checkbox state changes.
	 */
	public boolean mShowBarrage;

	private PlayerController playerController;
	private PlayerListener playerListener;

	private TextView mTitleTextView;
	private TextView mErrorTextView;
	private TextView mRateTextView;

	private View mTopBarView;
	private View mBottomBarView;
	private View mLoadingView;

	private View mSendBarrageView;
	private EditText mBarrageEditText;
	private CheckBox mBarrageCheckBox;

	private ImageButton mShareButton;
	private ImageButton mFullScreenButton;
	private ImageButton mBackButton;
	private ImageButton mPauseButton;

	private ImageView mThumbnailImageView;

	private SeekBar mSeekBar;
	private TextView mDurationTextView;
	private TextView mCurrentTimeTextView;

	/**
	 * True between the start and end of a seek-bar touch; setProgress ignores player updates
	 * meanwhile so the thumb stays under the finger.
	 */
	private boolean mDragging;
	private boolean mShowing;

	private View mRoot;
	/**
	 * Set only by the XML constructor; when true the view is already inside a layout, so
	 * attachControllerView neither adds mRoot as a child nor inserts this into the anchor's
	 * parent, and detachControllerView does nothing.
	 */
	private boolean mIsFromXml;
	private PopupWindow popupWindow;
	/**
	 * Replaced each time a rate list arrives; showRatePopup compares it with popupWindow's content
	 * to decide whether the window must be rebuilt.
	 */
	private View popupView;

	/**
	 * Read only when the bars go from hidden to shown, so a change applies on the next show.
	 */
	private boolean mShowTopBarView = true;

	/**
	 * Runs on the looper of the thread that creates the view; FADE_OUT comes delayed from
	 * show(timeout), and SHOW_THUMBNAIL from setThumbnailImageBitmap, so the bitmap is applied on
	 * this thread whoever posts it.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_THUMBNAIL:
				// A null bitmap clears the image but leaves the view's visibility as it was.
				if (msg.obj == null)
					mThumbnailImageView.setImageBitmap(null);
				else {
					mThumbnailImageView.setVisibility(View.VISIBLE);
					mThumbnailImageView.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	public BaseControllerView(Context context) {
		super(context);
	}

	public BaseControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsFromXml = true;
	}

	/**
	 * Makes the overlay focusable and lets its children take focus before it, then asks for focus.
	 */
	private void initController() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		requestFocus();
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	public void setPlayerController(PlayerController playerController) {
		this.playerController = playerController;
	}

	public void setShowTopBarView(boolean mShowTopBarView) {
		this.mShowTopBarView = mShowTopBarView;
	}

	/**
	 * Hook with an empty body; toggleControllerVisibility calls it with the showing state from
	 * before the toggle.
	 */
	public void toggleLockViewVisible(boolean showing) {
	}

	private View inflateControllerView(boolean attachToRoot) {
		mRoot = getView(attachToRoot);
		initControllerView(mRoot);
		return mRoot;
	}

	/**
	 * Returns the root whose children carry the ids looked up in initControllerView; attachToRoot
	 * is true for a view created from XML.
	 */
	public abstract View getView(boolean attachToRoot);

	/**
	 * The top bar, bottom bar, error tip, rate label, full-screen button and barrage checkbox are
	 * used without null checks, so the layout must contain them. Both bars start GONE to match
	 * mShowing being false.
	 */
	private void initControllerView(View v) {
		mTopBarView = v.findViewById(R.id.vhuya_top_bar);
		mTopBarView.setVisibility(GONE);
		mBottomBarView = v.findViewById(R.id.vhuya_bottom_bar);
		mBottomBarView.setVisibility(GONE);
		mErrorTextView = (TextView) v.findViewById(R.id.vhuya_tv_error_tip);
		mThumbnailImageView = (ImageView) v.findViewById(R.id.vhuya_iv_thumbnail);
		mLoadingView = v.findViewById(R.id.vhuya_progress_bar);
		mTitleTextView = (TextView) v.findViewById(R.id.vhuya_tv_title);
		mRateTextView = (TextView) v.findViewById(R.id.vhuya_tv_rate);
		mRateTextView.setOnClickListener(mRateListener);
		mErrorTextView.setOnClickListener(mErrorListener);

		mPauseButton = (ImageButton) v.findViewById(R.id.vhuya_btn_play);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(mPauseListener);
		}

		mBackButton = (ImageButton) v.findViewById(R.id.vhuya_btn_back);
		if (null != mBackButton) {
			mBackButton.setOnClickListener(mBackListener);
		}
		mShareButton = (ImageButton) v.findViewById(R.id.vhuya_btn_share);
		if (mShareButton != null) {
			mShareButton.setOnClickListener(mShareListener);
		}

		mFullScreenButton = (ImageButton) v.findViewById(R.id.vhuya_btn_full_screen);
		if (mFullScreenButton != null) {
			mFullScreenButton.setOnClickListener(mFullScreenListener);
		}

		mSeekBar = (SeekBar) v.findViewById(R.id.vhuya_seekbar);
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(mSeekListener);
			// Placeholder maximum until setDuration sets the maximum to the duration, after which
			// progress values share the units of duration, setProgress and seekTo.
			mSeekBar.setMax(100);
		}

		mBarrageCheckBox = (CheckBox) v.findViewById(R.id.vhuya_cb_barrage);
		if (mBarrageCheckBox != null) {
			mBarrageCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
		}
		mBarrageEditText = (EditText) v.findViewById(R.id.vhuya_et_barrage);

		mSendBarrageView = v.findViewById(R.id.vhuya_send_barrage);
		if (mSendBarrageView != null) {
			mSendBarrageView.setOnClickListener(mSendBarrageListener);
		}

		mDurationTextView = (TextView) v.findViewById(R.id.vhuya_tv_duration);
		mCurrentTimeTextView = (TextView) v.findViewById(R.id.vhuya_tv_play_time);

		// playerController must be set before attachControllerView for this check to apply;
		// otherwise the button state follows the Activity's requested orientation, and the context
		// must be an Activity for the cast.
		if (playerController != null && playerController.isLandscape()) {
			mFullScreenButton.setVisibility(View.GONE);
		} else if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mFullScreenButton.setVisibility(View.VISIBLE);
			mFullScreenButton.setSelected(true);
		} else {
			mFullScreenButton.setVisibility(View.VISIBLE);
			mFullScreenButton.setSelected(false);
		}

		// setChecked fires mCheckedChangeListener when the state changes, which writes the same
		// value back and sets mShowBarrage.
		SharedPreferences preferences = getContext().getSharedPreferences("player", Context.MODE_PRIVATE);
		mBarrageCheckBox.setChecked(preferences.getBoolean("show_barrage", false));
	}

	/**
	 * Adds this overlay, filling its parent, as a sibling of the anchor, and only when it has no
	 * parent yet, so repeated calls do not add it twice.
	 */
	private void attach(View anchorView) {
		if (mIsFromXml) {
			return;
		}
		if (getParent() == null && anchorView != null) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			if (layoutParams == null)
				((ViewGroup) anchorView.getParent()).addView(this);
			else
				((ViewGroup) anchorView.getParent()).addView(this, layoutParams);
		}
	}

	private void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * A timeout of 0 keeps the bars up until hide is called. Each call drops any pending fade, so
	 * show() at 0 ms and again at 3000 ms hides the bars at 8000 ms.
	 */
	public void show(int timeout) {
		if (!isLocked) {
			if (!mShowing) {
				if (mPauseButton != null) {
					mPauseButton.requestFocus();
				}
				showController();
				mShowing = true;
			}
			mHandler.removeMessages(FADE_OUT);
			if (timeout != 0) {
				Message msg = mHandler.obtainMessage(FADE_OUT);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	public void hide() {
		if (!isLocked && mShowing) {
			hideController();
			mShowing = false;
		}
	}

	public void pause() {
		playerListener.pause();
	}

	public void start() {
		playerListener.start();
	}

	/**
	 * Refreshes the play button and duration from the listener, so playerListener must be set.
	 */
	public void asyncState() {
		updatePausePlayButton();
		setDuration(playerListener.getDuration());
	}

	/**
	 * Builds a fresh popup with one RadioButton per rate, each with its task id parsed as an int
	 * and its model as the tag, so task ids must be numeric. The listener is attached after the
	 * current rate is checked, so restoring the selection does not call changeVideoRate.
	 */
	public void asyncVideoRate(List<VideoPlaybackModel.PlaybackRateModel> rates,
			VideoPlaybackModel.PlaybackRateModel currentRate) {
		if (rates == null || rates.size() == 0) {
			mRateTextView.setVisibility(View.GONE);
			return;
		}
		mRateTextView.setVisibility(View.VISIBLE);

		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflate.inflate(R.layout.vhuya_rate_dropdown_view, this, false);
		RadioGroup rg = (RadioGroup) popupView.findViewById(R.id.vhuya_rg_rate);
		for (int i = 0; i < rates.size(); i++) {
			String rate = rates.get(i).getTaskName();
			int padding = UnitConverter.dp2Px(getContext(), 4.0F);
			RadioButton radioButton = new RadioButton(getContext());
			radioButton.setId(Integer.parseInt(rates.get(i).getTaskId()));
			radioButton.setText(rate);
			radioButton.setTextColor(getResources().getColorStateList(R.color.vhuya_rate_item_selector));
			radioButton.setTextSize(13f);
			radioButton.setTag(rates.get(i));
			radioButton.setPadding(padding, padding, padding, padding);
			radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
			// The empty drawable and zero background leave only the text colour selector to mark
			// the checked rate.
			radioButton.setButtonDrawable(new StateListDrawable());
			radioButton.setBackgroundResource(0);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rg.addView(radioButton, params);
		}
		rg.clearCheck();
		if (currentRate != null) {
			rg.check(Integer.parseInt(currentRate.getTaskId()));
			mRateTextView.setText(currentRate.getTaskName());
		}
		rg.setOnCheckedChangeListener(mRateItemListener);
	}

	/**
	 * Showing the spinner also hides the bars.
	 */
	private void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
		hide();
	}

	private void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}

	private void showThumbnailView() {
		hideErrorView();
		mThumbnailImageView.setVisibility(View.VISIBLE);
	}

	private void hideThumbnailView() {
		mThumbnailImageView.setVisibility(View.GONE);
	}

	/**
	 * The error tip replaces loading and thumbnail views and hides the bars; tapping it retries
	 * through mErrorListener.
	 */
	private void showErrorView(String errorText) {
		mErrorTextView.setText(errorText);
		mErrorTextView.setVisibility(View.VISIBLE);
		hideLoadingView();
		hideThumbnailView();
		hide();
	}

	private void hideErrorView() {
		mErrorTextView.setVisibility(View.GONE);
	}

	private void showController() {
		if (mShowTopBarView) {
			mTopBarView.setVisibility(View.VISIBLE);
		}
		mBottomBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding the bars also closes an open rate popup.
	 */
	private void hideController() {
		mTopBarView.setVisibility(View.GONE);
		mBottomBarView.setVisibility(View.GONE);
		hideRatePopup();
	}

	private final View.OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no controller or in landscape, back stops playback and finishes the Activity;
			// in portrait it toggles full screen.
			if (playerController == null || playerController.isLandscape()) {
				if (playerListener != null) {
					playerListener.stop();
				}
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			} else {
				setFullscreen(!mFullScreenButton.isSelected());
			}
		}
	};

	private final View.OnClickListener mErrorListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (playerListener != null) {
				playerListener.start();
				updatePausePlayButton();
			}
		}
	};

	/**
	 * show() after toggling restarts the five-second fade.
	 */
	private final View.OnClickListener mPauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			playOrPause();
			show();
		}
	};

	private final View.OnClickListener mFullScreenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setFullscreen(!mFullScreenButton.isSelected());
		}
	};

	private final View.OnClickListener mShareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	private final View.OnClickListener mRateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showRatePopup();
		}
	};

	private final View.OnClickListener mSendBarrageListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideSoftInput();
			// Hides the keyboard before the text is read.
			String barrage = mBarrageEditText.getText().toString();
			if (!TextUtils.isEmpty(barrage)) {
			}
		}
	};

	/**
	 * Both branches need playerListener; the button's selected state is then re-read from
	 * isPlaying.
	 */
	private void playOrPause() {
		if (playerListener.isPlaying()) {
			playerListener.pause();
		} else {
			playerListener.start();
		}
		updatePausePlayButton();
	}

	/**
	 * Updates the label from the chosen button and, when a controller is set, shows loading (which
	 * also hides the bars) and hands it the button's tagged rate model.
	 */
	private final RadioGroup.OnCheckedChangeListener mRateItemListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mRateTextView.setText(((RadioButton) group.findViewById(checkedId)).getText().toString());
			if (playerController != null) {
				setLoadingViewVisibility(true);
				playerController.changeVideoRate(
						(VideoPlaybackModel.PlaybackRateModel) group.findViewById(checkedId).getTag());
			}
		}
	};

	private void showRatePopup() {
		// A popup built for an earlier rate list is replaced, so its buttons never pick old rates.
		if (popupWindow != null && popupWindow.getContentView() == popupView) {
			if (!popupWindow.isShowing())
				showRatePopup(true);
		} else {
			// Passing true makes the popup focusable; with a background set and outside touches
			// allowed, a tap outside dismisses it.
			popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Once the popup closes, the bars fade out again after the usual timeout.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					show();
				}
			});
			// Measuring before the first show gives showRatePopup a height to place the window by.
			popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			showRatePopup(false);
		}
		// Keeps the bars up with no timeout while the popup is open; the dismiss listener restores
		// the normal fade.
		show(0);
	}

	/**
	 * In landscape the popup sits above the rate label at y = controller height - popup height -
	 * 40 dp; for example 720 - 300 - 120 (40 dp at density 3) = 300 px. In portrait it drops below
	 * the label, and any other subclass shows nothing.
	 */
	private void showRatePopup(boolean shownBefore) {
		if (this instanceof LandscapeControllerView) {
			if (shownBefore) {
				popupWindow.showAtLocation(mRateTextView, Gravity.LEFT | Gravity.TOP, mRateTextView.getLeft(),
						this.getHeight() - popupView.getHeight()
								- UnitConverter.dp2Px(this.getContext(), 40.0F));
			} else {
				// before the first layout only the measured height is known
				popupWindow.showAtLocation(mRateTextView, Gravity.LEFT | Gravity.TOP, mRateTextView.getLeft(),
						this.getHeight() - popupView.getMeasuredHeight()
								- UnitConverter.dp2Px(this.getContext(), 40.0F));
			}
		} else if (this instanceof PortraitControllerView) {
			popupWindow.showAsDropDown(mRateTextView);
		}
	}

	private void hideRatePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * The context must be an Activity for the cast; focus moves to the barrage field before the
	 * keyboard is forced open.
	 */
	public void showSoftInput() {
		Activity activity = (Activity) getContext();
		if (activity != null) {
			mBarrageEditText.requestFocus();
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(mBarrageEditText, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Closes the keyboard using the barrage field's window token.
	 */
	public void hideSoftInput() {
		Activity activity = (Activity) getContext();
		if (activity != null) {
			mBarrageEditText.requestFocus();
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(mBarrageEditText.getWindowToken(), 0);
		}
	}

	private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mShowBarrage = isChecked;
			// The choice lives in the "player" preferences under "show_barrage", which
			// initControllerView reads back.
			SharedPreferences preferences = getContext().getSharedPreferences("player", Context.MODE_PRIVATE);
			preferences.edit().putBoolean("show_barrage", mShowBarrage).apply();
		}
	};

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Pins the bars with no timeout for the whole drag.
			show(0);
			mDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser) {
				if (mCurrentTimeTextView != null) {
					mCurrentTimeTextView.setText(DateUtil.formatDurationToTime(progress));
				}
				// Each user move seeks at once, so a drag seeks many times.
				playerListener.seekTo(progress);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			// Restarts the five-second fade once the finger lifts.
			show();
		}
	};

	@Override
	public void setDuration(long duration) {
		// The duration is narrowed to int to become the seek bar maximum.
		mSeekBar.setMax((int) duration);
		mDurationTextView.setText(DateUtil.formatDurationToTime(duration));
	}

	@Override
	public void setProgress(int progress, int buffer) {
		// The buffer value goes to the secondary progress and shares the seek bar's units.
		if (!mDragging) {
			mSeekBar.setProgress(progress);
			mSeekBar.setSecondaryProgress(buffer);
			mCurrentTimeTextView.setText(DateUtil.formatDurationToTime(progress));
		}
	}

	@Override
	public void attachControllerView(View view) {
		initController();
		removeAllViews();
		inflateControllerView(mIsFromXml);
		if (!mIsFromXml) {
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			addView(mRoot, frameParams);
			attach(view);
		}
	}

	@Override
	public void detachControllerView() {
		if (!mIsFromXml && getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void setThumbnailImageBitmap(Bitmap bitmap) {
		// Goes through the Handler so the image is set on its thread; null clears the image.
		mHandler.obtainMessage(SHOW_THUMBNAIL, bitmap).sendToTarget();
	}

	@Override
	public void updateControllerLayout(int width, int height) {
		// Does nothing until the view has layout parameters, that is before it is attached.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			setLayoutParams(params);
		}
	}

	@Override
	public void updatePausePlayButton() {
		// Skipped until the layout is inflated and has a play button; selected means playing.
		if (mRoot == null || mPauseButton == null)
			return;

		if (playerListener.isPlaying()) {
			mPauseButton.setSelected(true);
		} else {
			mPauseButton.setSelected(false);
		}
	}

	@Override
	public void setFullscreen(boolean isFullscreen) {
		// The button takes the given value, but the listener receives true whenever the Activity's
		// requested orientation is not landscape, for example portrait gives fullscreen(true).
		mFullScreenButton.setSelected(isFullscreen);
		if (playerListener != null) {
			playerListener.fullscreen(((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void setVideoRate(List<VideoPlaybackModel.PlaybackRateModel> rates) {
		if (rates == null || rates.size() == 0) {
			mRateTextView.setVisibility(View.GONE);
			return;
		}
		mRateTextView.setVisibility(View.VISIBLE);

		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflate.inflate(R.layout.vhuya_rate_dropdown_view, this, false);
		RadioGroup rg = (RadioGroup) popupView.findViewById(R.id.vhuya_rg_rate);
		for (int i = 0; i < rates.size(); i++) {
			String rate = rates.get(i).getTaskName();
			int padding = UnitConverter.dp2Px(getContext(), 4.0F);
			RadioButton radioButton = new RadioButton(getContext());
			radioButton.setId(Integer.parseInt(rates.get(i).getTaskId()));
			radioButton.setText(rate);
			radioButton.setTextColor(getResources().getColorStateList(R.color.vhuya_rate_item_selector));
			radioButton.setTextSize(13f);
			radioButton.setTag(rates.get(i));
			radioButton.setPadding(padding, padding, padding, padding);
			radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
			radioButton.setButtonDrawable(new StateListDrawable());
			radioButton.setBackgroundResource(0);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rg.addView(radioButton, params);
		}
		rg.clearCheck();
		rg.setOnCheckedChangeListener(mRateItemListener);
		rg.check(Integer.parseInt(rates.get(0).getTaskId()));
	}

	@Override
	public void toggleControllerVisibility() {
		// The hook gets the state before the toggle, so it sees true when the bars are about to
		// hide.
		toggleLockViewVisible(mShowing);
		if (mShowing) {
			hide();
		} else {
			show();
		}
	}

	@Override
	public void setControllerViewVisibility(boolean visibility) {
		if (visibility)
			show();
		else
			hide();
	}

	@Override
	public void setTopBarViewVisibility(boolean visibility) {
		// Only stores the flag; bars already on screen keep their state until the next show.
		setShowTopBarView(visibility);
	}

	@Override
	public void setLoadingViewVisibility(boolean visibility) {
		if (visibility) {
			showLoadingView();
		} else {
			hideLoadingView();
		}
	}

	@Override
	public void setThumbnailViewVisibility(boolean visibility) {
		if (visibility) {
			showThumbnailView();
		} else {
			hideThumbnailView();
		}
	}

	@Override
	public void setErrorViewVisibility(boolean visibility, String errorText) {
		if (visibility) {
			showErrorView(errorText);
		} else {
			hideErrorView();
		}
	}

	@Override
	public void setControllerEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mShareButton != null) {
			mShareButton.setEnabled(enabled);
		}
		if (mFullScreenButton != null) {
			mFullScreenButton.setEnabled(enabled);
		}
		if (mSeekBar != null) {
			mSeekBar.setEnabled(enabled);
		}
	}
}
