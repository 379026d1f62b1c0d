/*
 * Routes third-party SDK results by request code to ShareHelper handlers and tints the status bar.
 * onStart calls initState, which on KitKat and later makes the status bar translucent and pushes
 * the first content child down by about the bar height. When a colour is given, it also places a
 * view of that colour and height in the content frame. hasSetFlags and the saved view keep this
 * from repeating on later starts.
 */
package duowan.com.sharesdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 基础的，其他Activity继承此Activity 即可
 */
public class BaseThirdPartActivity extends FragmentActivity {


    /**
     * Set only on KitKat and later, so on older releases initState retries on every onStart while
     * tintStatusBar does nothing.
     */
    private boolean hasSetFlags;
    /**
     * The coloured view over the status-bar area; once it exists, a later tint call only changes
     * its background.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10104 and 10103 both go to onActivityResultData, and any code not matched below is
        // handled as a Weibo authorization result.
        if (requestCode == 10104){
            ShareHelper.onActivityResultData(requestCode, resultCode, data);
        }else if (requestCode == 10103) {
            ShareHelper.onActivityResultData(requestCode, resultCode, data);
        }else if (requestCode == 11101) {
            //  QQ 登陆
            ShareHelper.handleLoginData(data);
        } else {
            //  微博授权 结果跳转
            ShareHelper.authorizeWeiboCallBack(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initState();
    }


    public void initState(){
        if(!hasSetFlags){
            tintStatusBar(getStatusBarBgRes());
        }

    }

    /**
     * Subclasses override this to pick the colour; 0 gives padding without a coloured view, and a
     * negative value skips both.
     */
    public int getStatusBarBgRes(){
        return R.color.share_bg;
    }

    public ViewGroup getPaddingView() {
        ViewGroup contentView = (ViewGroup) getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // Null while the content frame has no child, so setContentView must have run before
        // tinting.
        return (ViewGroup) contentView.getChildAt(0);
    }

    public void tintStatusBar(int statusBarBg) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasSetFlags=true;
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup rootView = getPaddingView();
            int statusHeight = getStatusBarHeight();
            if (statusBarBg > 0) {
                if (view != null) {

                    view.setBackgroundResource(statusBarBg);
                } else {
                    // Example: a 75-pixel status bar adds 65 pixels to the existing top padding,
                    // and the new view is 75 pixels tall.
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusHeight - 10,
                            rootView.getPaddingRight(), rootView.getPaddingBottom());
                    view = new View(this);
                    view.setBackgroundResource(statusBarBg);

                    ViewGroup contentView = (ViewGroup) getWindow().getDecorView()
                            .findViewById(android.R.id.content);

                    ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
                    contentView.addView(view, lp2);
                }
            } else if (statusBarBg == 0) {
                if (rootView != null) {
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + statusHeight - 10,
                            rootView.getPaddingRight(), rootView.getPaddingBottom());
                }
            }
        }
    }

    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int resourceId = 0, sbar = 0;
        try {
            // Reads the framework's status_bar_height by reflection; the field holds a resource id
            // that getDimensionPixelSize turns into pixels, and any exception leaves the result at
            // 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }
}
