/*
 * Shows a BasicPopupMenu with just the given title and calls onDelete when that row is tapped; a
 * tap on cancel or the backdrop only dismisses.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A one-item menu (e.g. "取消关注") that confirms a removal.
 */
public class DeletePopupMenu extends BasicPopupMenu {

    public DeletePopupMenu(Context context, String title, final OnDeleteListener onDeleteListener,
                           PopupWindow.OnDismissListener onDismissListener) {
        super(context, new String[]{title}, new OnItemClickListener() {
            @Override
            public void onClick(int which) {
                // The index is ignored, since the menu has only the one item.
                onDeleteListener.onDelete();
            }
        }, onDismissListener);
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
