/*
 * Shows the chosen pictures in a horizontal strip and rebuilds the whole strip from
 * selectedPicList on every change. refresh is the single path for this: it clears picsLayout,
 * inflates one cell per ImageItem, appends the add cell last and reports the count. The add cell
 * starts SelectPicActivity for a result from the host, so the context must be an Activity.
 */
package com.duowan.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectPicActivity;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The pictures picked for a reply, each with a delete mark, then an add cell that opens
 * SelectPicActivity with the current pictures checked. The host activity hands the result back
 * through setSelectedPicList.
 */
public class AddPicView extends HorizontalScrollView {

    private LinearLayout picsLayout;
    /**
     * Never null, because setSelectedPicList swaps null for an empty list. getSelectedPicList
     * returns this live list, so a caller's changes show only after the next refresh.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();
    private AddPicViewCallback addPicViewCallback;

    public AddPicView(Context context) {
        this(context, null);
    }

    public AddPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picsLayout = new LinearLayout(context);
        addView(picsLayout);
        // Builds the initial strip with just the add cell; no callback is set yet, so no count is
        // reported.
        refresh();
    }

    public void setAddPicViewCallback(AddPicViewCallback addPicViewCallback) {
        this.addPicViewCallback = addPicViewCallback;
    }

    public void clear() {
        selectedPicList.clear();
        refresh();
    }

    public ArrayList<ImageItem> getSelectedPicList() {
        return selectedPicList;
    }

    public void setSelectedPicList(ArrayList<ImageItem> selectedPicList) {
        // The given list is kept, not copied, so the caller and this view share it from then on.
        this.selectedPicList = selectedPicList != null ? selectedPicList : new ArrayList<ImageItem>();
        refresh();
    }

    private void refresh() {
        // Old cells are removed first, so each call leaves exactly one cell per picture plus the
        // add cell.
        picsLayout.removeAllViews();
        for (final ImageItem imageItem : selectedPicList) {
            // Each picture is shown by a file URI built from its stored local path.
            View picView = addPicItem(Uri.parse("file://" + imageItem.path));
            picView.findViewById(R.id.iv_pic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addPicViewCallback != null) {
                        addPicViewCallback.onClick(imageItem);
                    }
                }
            });
            picView.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove matches by equals, which ImageItem does not override, so only this
                    // exact object leaves the list; refresh redraws before the callback hears of
                    // it.
                    selectedPicList.remove(imageItem);
                    refresh();
                    if (addPicViewCallback != null) {
                        addPicViewCallback.onDelete(imageItem);
                    }
                }
            });
        }
        // The add cell reuses the picture layout with a bundled drawable and no delete mark.
        View addView = addPicItem(Uri.parse("res:///" + R.drawable.ic_add_pic));
        addView.findViewById(R.id.iv_delete).setVisibility(GONE);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectPicActivity.class);
                // The list goes as a Serializable extra so SelectPicActivity can show the current
                // choices checked.
                intent.putExtra("selected_pic", selectedPicList);
                ((Activity) getContext()).startActivityForResult(intent, SelectPicActivity.REQUEST_CODE);
            }
        });
        if (addPicViewCallback != null) {
            // Runs after every rebuild, including deletes and clear, with the picture count; the
            // add cell is not included.
            addPicViewCallback.showPicCount(selectedPicList.size());
        }
    }

    private View addPicItem(Uri uri) {
        // Inflated with picsLayout as parent for its layout params but not attached, then added by
        // hand.
        View picView = LayoutInflater.from(getContext()).inflate(R.layout.add_pic_item, picsLayout, false);
        ((SimpleDraweeView) picView.findViewById(R.id.iv_pic)).setImageURI(uri);
        picsLayout.addView(picView);
        return picView;
    }

    public interface AddPicViewCallback {
        void onClick(ImageItem imageItem);

        void onDelete(ImageItem imageItem);

        void showPicCount(int selectedPicCount);
    }
}
