/*
 * Provides an overlay that shows one of three panels from the inflated layout, loading, empty or
 * error, chosen by the state code given to updateView. STATE_LOADED hides the whole overlay, so
 * the content behind it shows. Every visible state sets all three panels, so exactly one panel
 * shows no matter which state came before. The error panel's refresh button switches back to
 * loading and then calls the retry listener. The check button opens the wireless settings screen.
 */
package com.duowan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.R;

public class LoadDataStateView extends FrameLayout implements View.OnClickListener {

    private View loadingView;// 加载中视图
    private ImageView loadingImageView;// 加载中动画
    private View emptyView;// 无数据视图
    private View errorView;// 加载发生错误视图

    /**
     * The last code passed to updateView, stored even if the code matches no state.
     */
    private int loadDataState;// 数据加载状态

    public interface OnRetryListener {
        // 重新尝试加载数据接口
        void retryLoadData();
    }

    private OnRetryListener onRetryListener;

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public static final int STATE_LOADING = 1;// 正在加载中
    public static final int STATE_LOADED = 2;// 数据加载完成
    public static final int STATE_DATA_EMPTY = 3;// 无数据
    public static final int STATE_ERROR = 4;// 数据加载发生错误

    public boolean isLoading() {
        return loadDataState == STATE_LOADING;
    }

    public boolean isLoaded() {
        return loadDataState == STATE_LOADED;
    }

    public boolean isError() {
        return loadDataState == STATE_ERROR;
    }

    public LoadDataStateView(Context context) {
        // Goes through the two-argument constructor, so code-built views get the same inflation
        // and setup.
        this(context, null);
    }

    /**
     * The layout is inflated into this view itself, and init then sets the child fields that
     * updateView depends on, whether the view comes from XML or from code.
     */
    public LoadDataStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.load_data_state_view, this, true);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check: // 网络设置
                getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
            // Loading is shown before the callback, so a listener that reports a result right away
            // overrides it.
            case R.id.btn_refresh: // 重试
                updateView(STATE_LOADING);
                if (onRetryListener != null) {
                    onRetryListener.retryLoadData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run after inflation, since it looks up the layout's children; updateView uses the
     * fields it sets.
     */
    private void init() {
        loadingView = findViewById(R.id.ll_loading_view);
        loadingImageView = (ImageView) findViewById(R.id.iv_loading);
        emptyView = findViewById(R.id.ll_empty_view);
        errorView = findViewById(R.id.ll_error_view);
        findViewById(R.id.btn_check).setOnClickListener(this);
        findViewById(R.id.btn_refresh).setOnClickListener(this);
    }

    private AnimationDrawable animationDrawable;

    /**
     * The drawable resource is set again on each start, and the cast requires it to be an
     * AnimationDrawable.
     */
    private void startLoadingAnimation() {
        loadingImageView.setImageResource(R.drawable.loading_view_anim);
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        animationDrawable.start();
    }

    private void stopLoadingAnimation() {
        // Reads the drawable back from the image view, so it stops whatever animation the view
        // holds; the null check covers an image with no drawable.
        animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public void updateView(int loadDataState) {
        this.loadDataState = loadDataState;
        switch (loadDataState) {
            case STATE_LOADING:// 正在加载中
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                startLoadingAnimation();
                break;
            case STATE_DATA_EMPTY:// 无数据
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case STATE_LOADED:// 数据加载完成
                // Child visibilities are left as they were, since the next visible state sets all
                // of them again.
                setVisibility(View.GONE);
                stopLoadingAnimation();
                break;
            case STATE_ERROR:// 数据加载失败
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                stopLoadingAnimation();
                break;
            // An unknown code is stored but changes no view.
            default:
                break;
        }
    }
}
