/*
 * Portrait controller view: getView inflates vhuya_portrait_controller_view with this view as
 * parent and attaches the result only when attachToRoot is true. PlayerController picks this view
 * for any orientation that is not landscape.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.vhuya.R;

public class PortraitControllerView extends BaseControllerView {

    public PortraitControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitControllerView(Context context) {
        super(context);
    }

    @Override
    public View getView(boolean attachToRoot) {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.vhuya_portrait_controller_view, this, attachToRoot);
    }
}
