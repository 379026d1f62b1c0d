/*
 * Builds a full-screen PopupWindow around an inflated dialog layout with a title, a message and OK
 * and cancel buttons. The setters change the inflated view and return this, so they can be chained
 * and called before show. show sets the content, focus, translucent background and animation, then
 * centers the window over the given view. Both buttons dismiss the window and then notify the
 * OnDialogListener if one is set. A tap on the backdrop dismisses without notifying, while taps
 * inside the dialog container are swallowed.
 */
package com.duowan.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.R;

public class PopupDialog {

    public PopupDialog(Activity context){
        win = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_dialog,null);

        // The soft keyboard starts hidden, and the window resizes when it appears.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        titleView = (TextView) mView.findViewById(R.id.dialog_title);
        msgView = (TextView) mView.findViewById(R.id.dialog_msg);

        // Taps on the root, the backdrop around the dialog body, only dismiss, through the default
        // branch.
        mView.setOnClickListener(new OnClickListener());
        mView.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener());
        mView.findViewById(R.id.dialog_ok).setOnClickListener(new OnClickListener());
        // A listener makes the container clickable, so taps inside the dialog body stop there and
        // never reach the root.
        mView.findViewById(R.id.dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拦截点击事件
            }
        });

        // Full width and height, so the translucent background covers the whole screen and
        // backdrop taps land on the root view.
        win.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        win.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    }

    private PopupWindow win;
    public View mView;

    private OnDialogListener mListener;

    private TextView titleView;
    private TextView msgView;

    /**
     * A null or empty title hides the title view; this method only ever sets it to GONE, never
     * back to visible.
     */
    public PopupDialog setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Same rule as setTitle: a null or empty message hides the message view.
     */
    public PopupDialog setMsg(String msg){
        if(!TextUtils.isEmpty(msg)){
            msgView.setText(msg);
        }else{
            msgView.setVisibility(View.GONE);
        }
        return this;
    }

    /**将光标移到消息文本末尾*/
    public PopupDialog setSelection(){
        CharSequence charSequence = msgView.getText();
        if(charSequence instanceof Spannable){
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText,charSequence.length());
        }
        return this;
    }

    public PopupDialog setListener(OnDialogListener onDialogListener){
        mListener = onDialogListener;
        return this;
    }

    /**
     * A null or empty label keeps the layout's own text for that button.
     */
    public PopupDialog setBtnText(String okMsg,String cancelMsg){
        final TextView okTv = (TextView) mView.findViewById(R.id.dialog_ok);
        final TextView cancelTv = (TextView) mView.findViewById(R.id.dialog_cancel);
        if(!TextUtils.isEmpty(okMsg)){
            okTv.setText(okMsg);
        }
        if(!TextUtils.isEmpty(cancelMsg)){
            cancelTv.setText(cancelMsg);
        }
        return this;
    }

    public void show(View parent) {
        win.setContentView(mView); // 设置popupwindow显示的视图内容
        win.setFocusable(true); // 设置popupwindow获取焦点
        win.setOutsideTouchable(true);//设置点击popupwindow外部可以让popupwindow消失，此项需要背景才有效
        // Translucent black, which also dims the screen because the window fills it.
        ColorDrawable bg = new ColorDrawable(0x33000000);
        win.setBackgroundDrawable(bg); //设置popupwindow背景色
        win.setAnimationStyle(android.R.style.Animation_Dialog); //设置popupwindow动画效果
        win.update();

        win.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void hide(){
        win.dismiss();
    }

    public class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id){
                case R.id.dialog_cancel:
                    // The window is dismissed before the listener runs, so it is already closing
                    // when the listener acts.
                    win.dismiss();
                    if(mListener != null) mListener.cancel();
                    break;
                case R.id.dialog_ok:
                    win.dismiss();
                    if(mListener != null) mListener.ok();
                    break;
                case R.id.dialog_container:
                    win.dismiss();
                    break;
                // Any other id, including the root view, only dismisses.
                default:
                    win.dismiss();
                    break;
            }

        }
    }

    /**
     * Called after the window is dismissed, for the matching button.
     */
    public interface  OnDialogListener {
        public void cancel();
        public void ok();
    }

}
