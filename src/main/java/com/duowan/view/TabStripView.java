/*
 * A horizontally scrolling tab bar. It is a FrameLayout holding a bottom gap line and an
 * HZScrollView, which wraps a FrameLayout that holds the row of tab TextViews. setTabs rebuilds
 * the row and registers a global layout listener. Once every tab has been laid out, that listener
 * removes itself, adds the underline strip and a right-edge shadow, and stretches narrow rows when
 * equal weight is on. A click goes through setSelectedIndex, which slides the strip, scrolls the
 * chosen tab toward the centre and then reports the switch.
 */
package com.duowan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.R;

import java.util.ArrayList;
import java.util.List;

public class TabStripView extends FrameLayout implements OnClickListener {

    /**
     * Only onClick calls this. A programmatic setSelectedIndex does not notify it.
     */
    public interface OnTabStripSwitchListener {
        void doSwitch(int currentIndex);
    }

    private List<TextView> tabTextViews = new ArrayList<TextView>();
    private Runnable mTabSelector;
    private float density;
    private Context context;
    private LinearLayout tabLayout;
    private HZScrollView horizontalScrollView;
    private FrameLayout tabStripLayout;
    /**
     * Starting empty keeps the constructor's layout listener waiting, because the child count is 0
     * and the layout check needs at least one child.
     */
    private String[] tabs = new String[] {};
    private int selectedIndex = 0;
    /**
     * Color resource ids: index 0 is used for the selected state and index 1 for all other states.
     */
    private int[] tabTextColors = new int[] { R.color.tab_selected_color,
            R.color.tab_color };
    private int stripColor = R.color.tab_selected_color;
    /**
     * Given in dp and multiplied by density when the strip is sized.
     */
    private int stripHeight = 2;

    /**
     * Used directly as a pixel height, so the default gap line is invisible.
     */
    private int gapHeight = 0;
    private ImageView stripView;
    private View gapView;
    private View shadowView;

    private boolean equalWeight = true;
    private OnTabStripSwitchListener onSwitchListener;

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initView();
        addGlobalLayoutListener();
    }

    class HZScrollView extends HorizontalScrollView {

        public HZScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The last (and only) child is tabStripLayout. d is the distance between its right
            // edge and the visible right edge. For example, a child right of 600, a width of 400
            // and scrollX of 200 give d = 0: the bar is scrolled fully right, so the shadow is
            // hidden.
            View v = horizontalScrollView.getChildAt(horizontalScrollView
                    .getChildCount() - 1);
            int d = v.getRight()
                    - (horizontalScrollView.getWidth() + horizontalScrollView
                            .getScrollX());
            Log.v("diff", "" + d);
            if (d == 0) {
                shadowView.setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.VISIBLE);
            }
            super.onScrollChanged(l, t, oldl, oldt);
        }

    }

    private void addGlobalLayoutListener() {
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                mOnGlobalLayoutListener);
    }

    @SuppressLint("NewApi")
    private void removeGlobalLayoutListener() {
        // removeGlobalOnLayoutListener is the older name of the same method, kept for releases
        // before Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                    mOnGlobalLayoutListener);
        } else {
            tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                    mOnGlobalLayoutListener);
        }
    }

    private OnGlobalLayoutListener mOnGlobalLayoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Waits until every tab view is attached and measured, so the widths and lefts read
            // below are real. Removing the listener first makes this run once per addTabView.
            if (tabLayout.getChildCount() > 0
                    && tabLayout.getChildCount() == tabs.length) {
                removeGlobalLayoutListener();
                if (stripView != null && stripView.getParent() != null) {
                    ((ViewGroup) stripView.getParent()).removeView(stripView);
                }
                addStripView();

                if (shadowView != null && shadowView.getParent() != null) {
                    ((ViewGroup) shadowView.getParent()).removeView(shadowView);
                }
                addShadowView();

                checkEqualWeight();

                int w = tabLayout.getWidth();
                // Goes up through tabStripLayout to the HZScrollView. If the tab row fits inside
                // it, there is nothing off-screen to hint at, so the shadow is hidden.
                View p = (View) tabLayout.getParent().getParent();
                int w1 = p.getWidth();
                if (w <= w1) {
                    shadowView.setVisibility(View.GONE);
                } else {
                    shadowView.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    private void initView() {

        addGapLine();

        initTabView();
    }

    private void initTabView() {
        density = context.getResources().getDisplayMetrics().density;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.TOP);
        horizontalScrollView = new HZScrollView(context);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        tabStripLayout = new FrameLayout(context);
        FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabLayout = new LinearLayout(context);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);
        tabStripLayout.addView(tabLayout, parm);

        // tabStripLayout is the scroll view's only child, which is what HZScrollView measures
        // against.
        horizontalScrollView.addView(tabStripLayout, parm);
        addView(horizontalScrollView, params);
    }

    public void addTabView() {

        if (tabs != null && tabs.length > 0) {
            this.setVisibility(View.VISIBLE);
            // The old tabs and strip are discarded here. The strip is re-added by the layout
            // listener once the new tabs have widths.
            tabLayout.removeAllViews();
            tabLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (stripView != null && stripView.getParent() != null) {
                ((ViewGroup) stripView.getParent()).removeView(stripView);
            }

            addGlobalLayoutListener();

            tabTextViews.clear();
            ColorStateList csl = createColorStateList(tabTextColors);

            for (int i = 0; i < tabs.length; i++) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                TextView child = new TextView(context);

                child.setText(tabs[i]);
                child.setTextColor(csl);
                child.setTextSize(16);
                // The padding is 15dp on each side. At density 2.0 that is 30 px.
                child.setPadding((int) (15 * density), 0, (int) (15 * density),
                        0);
                child.setGravity(Gravity.CENTER);
                child.setIncludeFontPadding(false);
                child.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                child.setCompoundDrawablePadding((int) (5 * density));
                child.setClickable(true);
                child.setOnClickListener(this);
                // onClick reads this index back to learn which tab was tapped.
                child.setTag(i);
                child.setSelected(selectedIndex == i);
                tabTextViews.add(child);

                tabLayout.addView(child, params);
            }
        } else {
            // INVISIBLE still reserves the bar's space in the parent layout.
            this.setVisibility(View.INVISIBLE);
        }
    }

    private ColorStateList createColorStateList(int[] tabTextColors) {
        int[] colors = new int[] {
                getResources().getColor(tabTextColors[0]),
                getResources().getColor(tabTextColors[1]) };
        int[][] states = new int[2][];
        // ColorStateList takes the first matching state set. The empty set matches everything, so
        // it must come after the selected state.
        states[0] = new int[] { android.R.attr.state_selected };
        states[1] = new int[] {};
        ColorStateList csl = new ColorStateList(states, colors);
        return csl;
    }

    private void addStripView() {
        // The strip is as wide as the selected tab and stripHeight dp tall, at the bottom of
        // tabStripLayout. selectedIndex must be a valid child index.
        LayoutParams params = new FrameLayout.LayoutParams(tabLayout
                .getChildAt(selectedIndex).getWidth(),
                (int) (stripHeight * density), Gravity.BOTTOM);
        stripView = new ImageView(context);
        stripView.setScaleType(ScaleType.MATRIX);
        stripView.setImageResource(stripColor);
        tabStripLayout.addView(stripView, params);

        // The strip is laid out at x 0, and only this fill-after animation puts it under the
        // selected tab. With tab lefts of 0, 120 and 240 and default tab 2, it jumps from 0 to 240
        // in 10 ms.
        float fromXDelta = tabLayout.getChildAt(0).getLeft();
        float toXDelta = tabLayout.getChildAt(selectedIndex).getLeft();

        TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta,
                0, 0);
        anim.setFillAfter(true);
        anim.setDuration(10);
        stripView.startAnimation(anim);
    }

    private void addShadowView() {
        shadowView = new View(context);
        int[] colors = {
                getResources().getColor(R.color.tab_shadow_start_color),
                getResources().getColor(R.color.tab_shadow_end_color) };
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowView.setBackground(gd);
        // 20dp wide and 2dp shorter than this view. Because it is added to this view rather than
        // the scroll content, it stays pinned to the right edge while the tabs scroll.
        LayoutParams params = new FrameLayout.LayoutParams(
                (int) (20 * density), getHeight() - (int) (2 * density),
                Gravity.RIGHT);

        this.addView(shadowView, params);
    }

    private void addGapLine() {
        LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, gapHeight, Gravity.BOTTOM);
        gapView = new View(context);
        gapView.setBackgroundColor(getResources().getColor(R.color.divider));
        addView(gapView, params);
    }

    private void animateStrip(int currentIndex) {

        if (stripView == null) {
            addStripView();
        }

        // The strip's real position stays at x 0, and the previous fill-after animation holds it
        // at the old tab. So the new animation starts from the old tab's left, and
        // setSelectedIndex must call this before updating selectedIndex.
        float fromXDelta = tabLayout.getChildAt(selectedIndex).getLeft();
        float toXDelta = tabLayout.getChildAt(currentIndex).getLeft();

        TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta,
                0, 0);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(anim);
        as.setFillAfter(true);
        anim.setDuration(200);
        // The width switches to the target tab's width at once, before the slide starts.
        updateStripViewWidth(tabLayout.getChildAt(currentIndex).getWidth());
        stripView.startAnimation(as);

    }

    private void updateStripViewWidth(int width) {
        if (stripView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stripView
                    .getLayoutParams();
            // The same params object is changed and set again so the strip is laid out with the
            // new width.
            params.width = width;
            stripView.setLayoutParams(params);
        }
    }

    private void animateToTab(int currentIndex) {

        final View tabView = tabLayout.getChildAt(currentIndex);

        // Cancels any scroll still pending, so only the latest selection takes effect.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }

        mTabSelector = new Runnable() {
            public void run() {
                // Centres the tab in this view. A tab with left 300 and width 100 in a 400-wide
                // bar gives 300 - 150 = 150.
                final int scrollPos = tabView.getLeft()
                        - (TabStripView.this.getWidth() - tabView.getWidth())
                        / 2;
                horizontalScrollView.smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };

        post(mTabSelector);
    }

    public void setSelectedIndex(int currentIndex) {

        // Indexes at or beyond the tab count are ignored.
        if (currentIndex < tabs.length) {

            // Deselect the old tab and animate from its position first, and only then record the
            // new index.
            if (currentIndex != selectedIndex) {
                tabLayout.getChildAt(selectedIndex).setSelected(false);
                animateStrip(currentIndex);
                animateToTab(currentIndex);
                selectedIndex = currentIndex;
            }
            // Runs even when the index is unchanged, so the current tab's selected state is
            // applied again.
            tabLayout.getChildAt(selectedIndex).setSelected(true);

        }
    }

    @Override
    public void onClick(View v) {

        int currentIndex = (Integer) v.getTag();

        // Tapping the already selected tab does nothing and does not notify the listener.
        if (currentIndex != selectedIndex) {
            setSelectedIndex(currentIndex);
            if (onSwitchListener != null) {
                onSwitchListener.doSwitch(currentIndex);
            }
        }

    }

    public boolean getEqualWeight() {
        return equalWeight;
    }

    public void setEqualWeight(boolean equalWeight) {
        this.equalWeight = equalWeight;
    }

    /**
     * When the row is narrower than the scroll view, the row is widened to the viewport and the
     * gap is shared evenly. For example, w 300, w1 400 and 3 tabs give a differ of 33 per tab, and
     * the remaining 1 px is left unused. The strip takes the widened width of the selected tab.
     */
    private void checkEqualWeight() {

        int childCount = tabLayout.getChildCount();
        if (equalWeight && childCount > 0) {
            int stripWidth = tabLayout.getChildAt(selectedIndex).getWidth();
            int w = tabLayout.getWidth();
            View p = (View) tabLayout.getParent().getParent();
            int w1 = p.getWidth();
            if (w < w1) {
                tabLayout.getLayoutParams().width = w1;
                int differ = (w1 - w) / childCount;
                for (int i = 0; i < childCount; i++) {
                    View c = tabLayout.getChildAt(i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) c.getLayoutParams();
                    lp.width = c.getWidth() + differ;
                    if (i == selectedIndex) {
                        stripWidth = c.getWidth() + differ;
                    }
                }
                tabLayout.requestLayout();
            }
            updateStripViewWidth(stripWidth);
        }
    }

    public void setOnSwitchListener(OnTabStripSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    public int getTabCount() {
        return tabs == null ? 0 : tabs.length;
    }

    public void setTabs(String[] texts) {
        setTabs(texts, 0);
    }

    /**
     * defaultTab must be a valid index, because addStripView reads that child's width.
     */
    public void setTabs(String[] texts, int defaultTab) {
        selectedIndex = defaultTab;
        tabs = texts;
        addTabView();
    }

    /**
     * Only relabels the existing views. Nothing is rebuilt, and the strip and tab widths are not
     * measured again. texts must not be longer than the current tab list.
     */
    public void changeTabs(String[] texts) {
        tabs = texts;
        for (int i = 0; i < texts.length; i++) {

            tabTextViews.get(i).setText(texts[i]);
        }
    }

    public void setTabText(int index, String text) {
        tabTextViews.get(index).setText(text);
    }

    /**
     * Takes color resource ids in the same selected-then-default order. The array is stored, so
     * later rebuilds use it too.
     */
    public void setTabTextColors(int[] tabTextColors) {
        this.tabTextColors = tabTextColors;
        int count = tabLayout.getChildCount();
        ColorStateList textColor = createColorStateList(tabTextColors);
        for (int i = 0; i < count; i++) {
            TextView child = (TextView) tabLayout.getChildAt(i);
            child.setTextColor(textColor);
        }
    }

    public void setTabStripViewColor(int color) {
        // Colours only the tab row inside the scrolled content, not the whole bar.
        tabLayout.setBackgroundColor(color);
    }

    public void setStripColor(int stripColor) {
        // A drawable or color resource id, passed to setImageResource for the strip.
        this.stripColor = stripColor;
        if (stripView != null) {
            stripView.setImageResource(stripColor);
        }
    }

    public void setStripHeight(int stripHeight) {
        this.stripHeight = stripHeight;
        if (stripView != null) {
            // Width stays the selected tab's width.
            LayoutParams params = new FrameLayout.LayoutParams(stripView.getLayoutParams().width,
                    (int) (stripHeight * density), Gravity.BOTTOM);
            stripView.setLayoutParams(params);
        }
    }

    public void setGapHeight(int gapHeight) {
        // Raw pixels, with no density scaling.
        this.gapHeight = gapHeight;
        if (gapView != null) {
            LayoutParams params = (FrameLayout.LayoutParams) gapView
                    .getLayoutParams();
            params.height = gapHeight;
            gapView.setLayoutParams(params);
        }
    }

}
