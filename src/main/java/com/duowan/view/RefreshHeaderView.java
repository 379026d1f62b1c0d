/*
 * A pull-to-refresh header that inflates its own layout into a vertical LinearLayout and reacts to
 * the layout's change callbacks. Each onChange call first passes the offset to an optional
 * position listener. It then picks the title text and starts or stops the frame animation,
 * depending on whether a refresh is running and whether the offset has passed the threshold.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.R;

public class RefreshHeaderView extends LinearLayout implements PullRefreshLayout.OnChangeListener {

	private TextView mRefreshTitleView;
	private ImageView mRefreshingView;
	private AnimationDrawable animationDrawable;
	private OnPtrUIPositionChangeListener mListener;
	
	
	public void setOnPtrUIPositionChangeListener(OnPtrUIPositionChangeListener listener) {
		mListener = listener;
	}
	public RefreshHeaderView(Context context) {
		this(context, null);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Inflating with attachToRoot true has to happen before initView, because initView finds
		// the image and title among the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.ptr_header_view, this, true);
		initView();
	}

	private void initView() {
		mRefreshingView = (ImageView) findViewById(R.id.iv_refreshing); // loading animation
		mRefreshingView.setImageResource(R.drawable.loading_view_anim);
		mRefreshTitleView = (TextView) findViewById(R.id.tv_refresh_title);
	}

	private void startLoadingAnimation() {
		// The cast relies on the drawable set in initView being an AnimationDrawable. Start is
		// called again on every onChange while refreshing or past the threshold.
		animationDrawable = (AnimationDrawable) mRefreshingView.getDrawable();
		animationDrawable.start();
	}

	private void stopLoadingAnimation() {
		animationDrawable = (AnimationDrawable) mRefreshingView.getDrawable();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	public void onChange(boolean refreshing, boolean isBeingDragged, int offset, int threshold) {
		
		if(mListener != null){
			mListener.onUIPositionChange(offset);
		}
		if (refreshing) {
			mRefreshTitleView.setText(R.string.loading_title);
			startLoadingAnimation();
		} else {
			// The comparison is strict. With threshold 100, an offset of 120 shows the release
			// text and runs the animation, while an offset of exactly 100 shows the pull text and
			// stops it.
			if (offset > threshold) {
				mRefreshTitleView.setText(R.string.load_release_title);
				startLoadingAnimation();
			} else {
				mRefreshTitleView.setText(R.string.load_pull_title);
				stopLoadingAnimation();
			}
		}
	}
	public static interface OnPtrUIPositionChangeListener{
		void onUIPositionChange(int position);
	}
}
