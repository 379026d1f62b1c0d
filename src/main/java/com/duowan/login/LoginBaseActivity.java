/*
 * Base activity that tints the status bar on KitKat and later. It makes the bar translucent, pads
 * the layout's first child down by the bar height and adds a colored strip of that height to the
 * content frame. initState runs on every onStart, but hasSetFlags limits the automatic tint to the
 * first call. Subclasses choose the color through getStatusBarBgRes.
 */
package com.duowan.login;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class LoginBaseActivity extends FragmentActivity {

    /**
     * The colored strip; once created, later tintStatusBar calls only change its background.
     */
    private View view;
    private boolean hasSetFlags;

    @Override
    protected void onStart() {
        super.onStart();
        initState();
    }

    public void initState() {
        if (!hasSetFlags) {
            tintStatusBar(getStatusBarBgRes());
        }
    }

    public int getStatusBarBgRes() {
        return R.color.login_title_bar_bg;
    }

    public ViewGroup getPaddingView() {
        ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /**
     * color is a resource id. A positive id creates the strip, or recolors it if it already
     * exists. Zero only adds top padding, and a negative id only sets the translucent flag. Below
     * KitKat, nothing happens and hasSetFlags stays false.
     */
    public void tintStatusBar(int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        hasSetFlags = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final ViewGroup paddingView = getPaddingView();
        int status = getStatusBarHeight();
        if (color > 0) {
            if (view != null) {
                view.setBackgroundResource(color);
            } else {
                paddingView.setPadding(paddingView.getPaddingLeft(), paddingView.getPaddingTop() + status - 10, paddingView.getPaddingRight(), paddingView.getPaddingBottom());
                view = new View(this);
                view.setBackgroundResource(color);
                ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                // The strip's height equals the status bar height, so a failed lookup yields a
                // zero-height strip.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status);
                content.addView(view, lp);
            }
        } else if (color == 0) {
            if (paddingView != null) {
                paddingView.setPadding(paddingView.getPaddingLeft(), paddingView.getPaddingTop() + status - 10, paddingView.getPaddingRight(), paddingView.getPaddingBottom());
            }
        }
    }

    /***
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the platform's internal dimension id by reflection; any failure leaves the result
        // at 0.
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
