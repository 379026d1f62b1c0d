/*
 * Builds a full-screen, focusable PopupWindow from popup_menu with one row per given string, and
 * shows it anchored to the bottom of the activity's decor view. A tap on the backdrop or the
 * cancel row only dismisses the menu. A tap on an item dismisses it first, then reports the item's
 * index to the listener.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * A menu of items over a dimmed screen, with a cancel row at the bottom. Tapping an item closes
 * the menu, then tells the listener which one.
 */
public class BasicPopupMenu {

    private PopupWindow popupWindow;
    private View parent;

    public BasicPopupMenu(Context context, String[] items, final OnItemClickListener onItemClickListener,
                          PopupWindow.OnDismissListener onDismissListener) {
        // The context must be an Activity; any other Context fails this cast.
        parent = ((Activity) context).getWindow().getDecorView();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 0x80000000 is black at half alpha, the dim shown behind the menu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        popupWindow.setOnDismissListener(onDismissListener);

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
        // Because the popup fills the screen, a tap on the root that no item takes closes the
        // menu.
        view.setOnClickListener(dismissListener);
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(dismissListener);

        LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.ll_popup_items);
        for (int i = 0; i < items.length; i++) {
            TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_menu_item, itemsLayout, false);
            itemView.setText(items[i]);
            // The anonymous listener needs a final copy of i, which is this item's index in items.
            final int which = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The item listener may be null; the tap then only closes the menu.
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(which);
                    }
                }
            });
            itemsLayout.addView(itemView);
        }
    }

    public void show() {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface OnItemClickListener {
        void onClick(int which);
    }
}
