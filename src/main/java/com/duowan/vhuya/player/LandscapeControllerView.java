/*
 * Landscape controller whose getView inflates the controls and wires a barrage button, a lock
 * button and a row of colour swatches with exclusive selection. The barrage button opens an input
 * row and the keyboard; opening the row pauses playback and shows the controls. A global layout
 * listener compares the visible window frame with the root height to track the soft keyboard, and
 * opens or closes the barrage row when that estimate changes. The inherited isLocked is set while
 * the row is open and flipped by the lock button; toggleLockViewVisible reads it.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.duowan.vhuya.R;

public class LandscapeControllerView extends BaseControllerView {

    /**
     * Last keyboard state seen by the layout listener; the row is toggled only when the estimate
     * flips, once per open or close.
     */
    private boolean isKeyboardShowed;
    private LinearLayout mBarrageColorView;
    private View mLockView;

    public LandscapeControllerView(Context context) {
        super(context);
    }

    public LandscapeControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getView(boolean attach) {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attach true the returned root is this view, otherwise the inflated layout; the
        // lookups below work on mRoot either way.
        View mRoot = inflate.inflate(R.layout.vhuya_landscape_controller_view, this, attach);

        // barrage
        mRoot.findViewById(R.id.vhuya_btn_barrage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the row before showing the keyboard; once the keyboard appears the layout
                // listener calls toggleSendBarrageView(true) again.
                toggleSendBarrageView(true);

                showSoftInput();
            }
        });
        // lock
        mLockView = mRoot.findViewById(R.id.vhuya_btn_lock);
        mLockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the controls, then flips the lock; the button's selected state mirrors the
                // new value.
                hide();
                isLocked = !isLocked;
                v.setSelected(isLocked);

                toggleLockViewVisible(true);
            }
        });

        // barrage color
        mBarrageColorView = (LinearLayout) mRoot.findViewById(R.id.vhuya_barrage_color);
        for (int i = 0; i < mBarrageColorView.getChildCount(); i++) {
            // Copied into a final local so each listener keeps its own index.
            final int finalIndex = i;
            mBarrageColorView.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBarrageColor(finalIndex);
                }
            });
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight = getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                // The keyboard counts as open when the hidden part of the window exceeds a quarter
                // of the root height. Example: root 1080 and a visible frame 500 high give 580 >
                // 270, so it counts as showing.
                boolean showing = heightDifference > screenHeight / 4;

                if (showing != isKeyboardShowed) {
                    isKeyboardShowed = showing;
                    toggleSendBarrageView(isKeyboardShowed);
                }
            }
        });

        // Swatch 0 starts selected.
        selectBarrageColor(0);

        return mRoot;
    }

    @Override
    public void toggleLockViewVisible(boolean showing) {
        // While locked, an open keyboard is closed instead of toggling the lock button. While
        // unlocked, showing=true hides the button and false shows it.
        if (isLocked) {
            if (isKeyboardShowed) {
                hideSoftInput();
            }
            else {
                if (mLockView.getVisibility() == View.VISIBLE) {
                    mLockView.setVisibility(GONE);
                } else {
                    mLockView.setVisibility(VISIBLE);
                }
            }
        } else {
            if (showing) {
                mLockView.setVisibility(GONE);
            } else {
                mLockView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Leaves only the swatch at index selected; index must also fit the vhuya_barrage_color array
     * or the lookup throws.
     */
    private void selectBarrageColor(int index) {
        for (int j = 0; j < mBarrageColorView.getChildCount(); j++) {
            mBarrageColorView.getChildAt(j).setSelected(index == j);
        }

        int color = getResources().getIntArray(R.array.vhuya_barrage_color)[index];
    }

    private void toggleSendBarrageView(boolean isShow) {
        // Opening pauses, shows the controls, hides the title and lock button and sets isLocked.
        // Closing clears isLocked, starts playback and hides the controls.
        if (isShow) {
            // pause
            pause();
            show(0);

            findViewById(R.id.vhuya_tv_title).setVisibility(GONE);
            mLockView.setVisibility(GONE);
            // barrage
            findViewById(R.id.vhuya_et_barrage).setVisibility(VISIBLE);
            findViewById(R.id.vhuya_send_barrage).setVisibility(VISIBLE);
            // color
            mBarrageColorView.setVisibility(VISIBLE);



            isLocked = true;
        } else {
            isLocked = false;

            // start
            start();
            hide();

            findViewById(R.id.vhuya_tv_title).setVisibility(VISIBLE);
            // barrage
            findViewById(R.id.vhuya_et_barrage).setVisibility(GONE);
            findViewById(R.id.vhuya_send_barrage).setVisibility(GONE);
            // color

            mBarrageColorView.setVisibility(GONE);
        }
    }

}
