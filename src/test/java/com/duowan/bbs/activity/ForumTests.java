package com.duowan.bbs.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.Events;
import com.duowan.bbs.R;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support for the forum screens: tapping, and reading list rows once the local server has
 * answered.
 */
public final class ForumTests {

    private ForumTests() {
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows count rows. */
    static RecyclerView awaitRows(Activity activity, int count) {
        return awaitRows(activity.getWindow().getDecorView(), count);
    }

    static RecyclerView awaitRows(View root, final int count) {
        final RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        Events.until(new Events.Condition() {
            @Override
            public boolean done() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }

    /** The row at position, laid out on a 720x1280 screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps item which of the popup menu on screen. */
    static void tapPopupItem(int which) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(((ViewGroup) menu.findViewById(R.id.ll_popup_items)).getChildAt(which));
    }
}
