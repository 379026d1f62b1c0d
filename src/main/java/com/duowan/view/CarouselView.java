/*
 * Shows a paged banner of data items, with a one-line title and a row of dots laid over its bottom
 * edge, and can wrap around and advance on a timer. setData stores the list and callback, rebuilds
 * the dots and attaches CarouselAdapter, which asks the callback for each page's view or bitmap.
 * Page changes go through mOnPageChangeListener, which maps the pager position back to a data
 * index to update the title and dots. In cycle mode the same listener jumps without animation from
 * the copy pages at either end to their real twins. The timer is a Handler message that
 * reschedules itself, and touches, drags, window attach and detach start or cancel it.
 */
package com.duowan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * T is the item type, handed back to the callback together with its data index.
 */
public class CarouselView<T> extends FrameLayout {

    private ViewPager mViewPager;
    private LinearLayout mIndicationView;
    private TextView mTitleView;
    private CarouselAdapter mAdapter;
    private SimpleCarouselCallback<T> mCallback;
    private ArrayList<T> mDataList;

    private int mDefaultPosition = 0;
    /**
     * Pager page index, which counts the copy pages in cycle mode; mCyclePosition holds the
     * matching data index.
     */
    private int mCurrentPosition = 0;
    private int mCyclePosition = 0; //循环切换时上一次的真实位置，用于更新指示点
    private boolean mHasIndication = true;
    private boolean mIsCycle; //是否循环切换
    private boolean mIsAutoCarousel; //是否自动轮播
    private int mInterval = 5000; //轮播间隔

    /**
     * Each message advances one page and posts the next one mInterval later, so the loop runs
     * until stopCarousel removes the pending message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mIsAutoCarousel && mViewPager != null) {
                if (mIsCycle) {
                    // Cycle mode always scrolls forward; landing on the trailing copy page is
                    // undone in the SCROLL_STATE_IDLE branch below.
                    mViewPager.setCurrentItem(mCurrentPosition + 1);
                } else {
                    // Without cycling, the last item jumps straight back to item 0 without
                    // animation.
                    if ((mCurrentPosition + 1) >= mDataList.size()) {
                        mViewPager.setCurrentItem(0, false);
                    } else {
                        mViewPager.setCurrentItem(mCurrentPosition + 1);
                    }
                }
                handler.sendEmptyMessageDelayed(0, mInterval);
            }
            return true;
        }
    });

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Cycle mapping with 3 items: page 0 gives 3 - 1 = 2, page 4 gives 1 - 1 = 0, and
            // pages 1..3 give 0..2.
            int _position = position;
            int prePosition = mCurrentPosition;
            if (mIsCycle) {
                if (position == 0) {
                    _position = mDataList.size();
                } else if (position == mDataList.size() + 1) {
                    _position = 1;
                }
                _position -= 1;
                // In cycle mode mCurrentPosition is a page index and cannot index a dot, so the
                // previous dot comes from mCyclePosition.
                prePosition = mCyclePosition;
            }
            mTitleView.setText(mCallback.loadTitle(_position, mDataList.get(_position)));
            if (mHasIndication) {
                // Dot children are added in data order by initIndicationView, so a data index is
                // also a child index.
                mIndicationView.getChildAt(prePosition).setSelected(false);
                mIndicationView.getChildAt(_position).setSelected(true);
            }
            mCyclePosition = _position;
            mCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // A user drag cancels the timer, so no automatic step fights the finger.
                case ViewPager.SCROLL_STATE_DRAGGING:
                    stopCarousel();
                    break;
                // Restarting on release makes the next automatic step wait a full interval from
                // the moment the drag ends.
                case ViewPager.SCROLL_STATE_SETTLING:
                    if (mIsAutoCarousel) {
                        startCarousel();
                    }
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mIsCycle) {
                        // Example with 3 items, so 5 pages: idle on page 4, the copy of item 0,
                        // jumps to page 1; idle on page 0 jumps to page 5 - 1 - 1 = 3, the real
                        // last item.
                        if (mCurrentPosition == mViewPager.getAdapter().getCount() - 1) {
                            int real = mIsCycle ? 1 : 0;
                            mViewPager.setCurrentItem(real, false);
                        } else if (mCurrentPosition == 0) {
                            int real = mIsCycle ? 1 : 0;
                            mViewPager.setCurrentItem(mViewPager.getAdapter().getCount() - real - 1, false);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Pixels per dp, used to turn the dp sizes below into pixels.
     */
    private float density;

    /**
     * Pending timer messages keep firing while detached, so the timer is bound to window
     * attachment.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopCarousel();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAutoCarousel) {
            startCarousel();
        }
    }

    /**
     * Any event other than ACTION_UP pauses the timer, and only ACTION_UP restarts it, so the
     * carousel holds still while a finger is down.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mIsAutoCarousel) {
                startCarousel();
            }
        } else {
            if (mIsAutoCarousel) {
                stopCarousel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        density = getContext().getResources().getDisplayMetrics().density;

        mViewPager = new ViewPager(getContext());
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 15 dp left and right, 10 dp top and bottom.
        int padding = (int) (density * 15f);
        int paddingVertical = (int) (density * 10f);
        layout.setPadding(padding, paddingVertical, padding, paddingVertical);
        // With BOTTOM_TOP the first color sits at the bottom, so the bar darkens toward the lower
        // edge and fades to clear at the top.
        layout.setBackgroundDrawable(createShadowLayer(Color.parseColor("#99000000"), Color.parseColor("#00000000")));

        mIndicationView = new LinearLayout(getContext());
        mIndicationView.setOrientation(LinearLayout.HORIZONTAL);

        mTitleView = new TextView(getContext());
        mTitleView.setTextSize(16);
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(getContext().getResources().getColor(android.R.color.white));
        // Zero width with weight 1 lets the title take whatever space the dots leave, and it
        // ellipsizes at the end.
        layout.addView(mTitleView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams indicationParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicationParams.gravity = Gravity.CENTER_VERTICAL;
        indicationParams.leftMargin = (int) (density * 15f);
        layout.addView(mIndicationView, indicationParams);

        // The pager is added first so the title bar, added second, draws over it.
        addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Rebuilds one dot per item and hides the row when dots are off, when there is no list, or
     * when there is one item or fewer.
     */
    private void initIndicationView() {
        mIndicationView.removeAllViews();
        if (mHasIndication && mDataList != null) {
            mIndicationView.setVisibility(VISIBLE);
            int margin = (int) (density * 3f);
            int indicationSize = (int) (density * 5f);
            for (int i = 0; i < mDataList.size(); i++) {

                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Unselected dots are light gray and 3 dp across, the selected dot is white and 5
                // dp, each centered in a 5 dp box with a 3 dp left gap.
                imageView.setImageDrawable(createOvalSolidDrawable(Color.LTGRAY, Color.WHITE, margin, indicationSize));
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(indicationSize, indicationSize);
                layoutParams.leftMargin = margin;
                mIndicationView.addView(imageView, layoutParams);
            }

            if (mDataList.size() <= 1) {
                mIndicationView.setVisibility(GONE);
            }

        } else {
            mIndicationView.setVisibility(GONE);
        }
    }

    private Drawable createOvalSolidDrawable(int color, int hightLightColor, int resize, int hightLightResize) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(resize, resize);
        GradientDrawable hightLightDrawable = new GradientDrawable();
        hightLightDrawable.setColor(hightLightColor);
        hightLightDrawable.setShape(GradientDrawable.OVAL);
        hightLightDrawable.setSize(hightLightResize, hightLightResize);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, and the empty state set matches every
        // state, so it must be added last.
        stateListDrawable.addState(new int[]{
                android.R.attr.state_selected
        }, hightLightDrawable);
        stateListDrawable.addState(new int[]{}, gradientDrawable);

        return stateListDrawable;
    }

    private Drawable createShadowLayer(int startColor, int endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                startColor, endColor
        });
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    /**
     * A null or empty list hides the view only if no adapter was set before. Otherwise the view
     * keeps showing its current list.
     */
    public void setData(ArrayList<T> list, SimpleCarouselCallback<T> callback) {
        if (list == null || list.size() == 0) {
            if (mAdapter == null) { //之前已有适配器时不隐藏
                setVisibility(View.GONE);
            }
            return;
        }
        setVisibility(View.VISIBLE);
        // The caller's list is kept as is; the adapter and the dots read it on every page build
        // and change.
        mDataList = list;
        mCallback = callback;

        initIndicationView();
        // The default position is used unchecked, so it must be a valid index into the list.
        int defaultPage = mIsCycle ? mDefaultPosition + 1 : mDefaultPosition; //首尾造了两个元素，所以默认位置后移一页
        // The dots were just rebuilt, so the dot cleared on the next page change, also one that
        // the adapter change below makes, is the default item's.
        mCurrentPosition = defaultPage;
        mCyclePosition = mDefaultPosition;
        if (mAdapter == null) { //如果已经创建了就不需要重新创建
            mAdapter = new CarouselAdapter();
            mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // When the default page is 0, the title and first dot are set directly below instead of
        // through onPageSelected.
        mViewPager.setCurrentItem(defaultPage);

        if (defaultPage == 0) {
            mTitleView.setText(mCallback.loadTitle(0, mDataList.get(0)));
            if (mHasIndication) mIndicationView.getChildAt(0).setSelected(true);
        }

        // Timer state follows mIsAutoCarousel on each new list, and startCarousel also resets the
        // countdown.
        if (mIsAutoCarousel) {
            startCarousel();
        } else {
            stopCarousel();
        }
    }

    /**
     * 设置默认轮播位置
     *
     * @param defaultPosition
     */
    public void setDefaultPosition(int defaultPosition) {
        // Takes effect on the next setData call.
        this.mDefaultPosition = defaultPosition;
    }

    /**
     * 是否有指示点
     *
     * @param hasIndication
     */
    public void setHasIndication(boolean hasIndication) {
        this.mHasIndication = hasIndication;
        // Dots are rebuilt at once from the current list.
        initIndicationView();
    }

    /**
     * 是否需要循环切换
     *
     * @param isCycle
     */
    public void setIsCycle(boolean isCycle) {
        this.mIsCycle = isCycle;
        // getCount depends on mIsCycle, so the adapter must be told that its page count changed.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否需要自动切换
     *
     * @param isAutoCarousel
     */
    public void setIsAutoCarousel(boolean isAutoCarousel) {
        this.mIsAutoCarousel = isAutoCarousel;
        if (isAutoCarousel) {
            startCarousel();
        } else {
            stopCarousel();
        }
    }

    /**
     * 设置轮播间隔
     *
     * @param interval
     */
    public void setInterval(int interval) {
        // Read only when the next message is posted, so an already pending step keeps the old
        // delay.
        this.mInterval = interval;
    }

    private void startCarousel() {
        if (mViewPager == null || mAdapter == null) return;
        // Clearing first keeps at most one pending step, so repeated starts never stack timers.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, mInterval);
    }

    private void stopCarousel() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Per-item hooks; position is always a data index, not a pager page.
     */
    private interface CarouselCallback<T> {
        Bitmap loadImage(int position, T model);

        String loadTitle(int position, T model);

        View loadView(int position, T model);

        void onItemClick(int position, View view, T model);
    }

    /**
     * Every hook returns null or does nothing, so a subclass overrides only what it needs; a null
     * title shows as empty text.
     */
    public static class SimpleCarouselCallback<T> implements CarouselCallback<T> {

        @Override
        public View loadView(int position, T model) {
            return null;
        }

        @Override
        public Bitmap loadImage(int position, T model) {
            return null;
        }

        @Override
        public String loadTitle(int position, T model) {
            return null;
        }

        @Override
        public void onItemClick(int position, View view, T model) {

        }
    }

    class CarouselAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Cycle mode adds one copy page at each end: 3 items give 5 pages.
            return mDataList.size() + (mIsCycle ? 2 : 0);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The leading page shows the last item and any page past size shows item 0; with 3
            // items, pages 0..4 show items 2, 0, 1, 2, 0.
            int _position = position;
            if (mIsCycle) {
                if (position == 0) { //第一个元素不显示，用最后一个替代
                    _position = mDataList.size() - 1;
                } else {
                    if (position > mDataList.size()) {//最后一个元素添加第一个元素
                        _position = 0;
                    } else {
                        _position -= 1;
                    }
                }
            }

            final int pos = _position;
            View v = mCallback.loadView(pos, mDataList.get(pos));
            // A null custom view falls back to a center-cropped ImageView filled with the
            // callback's bitmap.
            if (v == null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(mCallback.loadImage(pos, mDataList.get(pos)));
                v = imageView;
            }
            v.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The listener captures the data index, so a tap on a copy page reports its real item.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onItemClick(pos, view, mDataList.get(pos));
                }
            });
            container.addView(v);
            return v;
        }
    }

    /**
     * A ViewPager that, on each dispatched touch event, asks its parent not to intercept the touch
     * stream.
     */
    class CarouselViewPager extends ViewPager {
        public CarouselViewPager(Context context) {
            super(context);
        }

        public CarouselViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return super.onInterceptTouchEvent(ev);
        }

        public boolean dispatchTouchEvent(MotionEvent ev) {
            //禁止父视图拦截触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.dispatchTouchEvent(ev);
        }

        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
    }
}
