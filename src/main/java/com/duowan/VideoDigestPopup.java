/*
 * Shows the video digest text in a full-width popup anchored below a view; tapping the popup's
 * content closes it. show inflates new content on every call but builds the PopupWindow only once
 * and then reuses it, so one instance shows at most one digest at a time.
 */
package com.duowan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class VideoDigestPopup {

    private final Context mContext;
    private final PopupWindow.OnDismissListener mDismissListener;
    private PopupWindow mPopupWindow;
    private String mDigest;

    public VideoDigestPopup(Context context, String digest, PopupWindow.OnDismissListener listener) {
        mContext = context;
        mDigest = digest;
        mDismissListener = listener;
    }

    public void show(View parent) {
        // Closes a popup still on screen before its content is replaced.
        dismiss();
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_video_digest, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        TextView digestView = (TextView) view.findViewById(R.id.tv_digest);
        digestView.setText(mDigest);
        if(mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // The transparent background lets the layout's own look show through, and focusable
            // lets the window take key and outside-touch events, so it can be closed with them.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOnDismissListener(mDismissListener);
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        mPopupWindow.setContentView(view);
        mPopupWindow.showAsDropDown(parent);
    }

    /**
     * Does nothing before the first show, or when the popup is already closed.
     */
    public void dismiss() {
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
