/*
 * Turns a link's numeric type into the screen that should open for it. Type 6 means the target is
 * unknown. In that case it shows a progress dialog, asks the API for the real type and id through
 * GetNewsTypeListener, writes the answer back into this object's fields and dispatches again. The
 * object is changed in place, so a later click skips the lookup.
 */
package com.duowan.api.comm;

import android.support.v4.app.FragmentActivity;

import com.duowan.GalleryActivity;
import com.duowan.NewsDetailActivity;
import com.duowan.api.ApiClient;
import com.duowan.api.event.GetNewsTypeEvent;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.login.LoginWebActivity;

public class UrlModel {
    // 1：详情，2/4：web链接，3：帖子，5：组图，6：无法识别（需先查询类型）
    public int type;
    public String url;
    public String id;

    /**
     * Any type outside 1 to 6 does nothing. For type 3, id must parse as an int, or parseInt
     * throws NumberFormatException.
     */
    public void clickUrlMode(final FragmentActivity activity, final String channel, final String articleUrl, final String articleTitle) {
        if (type == 1) {
            NewsDetailActivity.start(activity, channel, id);
        } else if (type == 4 || type == 2) {
            LoginWebActivity.start(activity, url, articleTitle);
        } else if (type == 3) {
            ThreadActivity.start(activity, Integer.parseInt(id));
        } else if (type == 5) {
            GalleryActivity.start(activity, id, articleUrl);
        } else if (type == 6) {
            final ProgressDialogFragment mDialogFragment = ProgressDialogFragment.newInstance();
            // The dialog can't be cancelled, so the user stays on it until the response callback
            // dismisses it.
            mDialogFragment.setCancelable(false);
            mDialogFragment.showDialog(activity);
            ApiClient.getNewsType(id, channel, new GetNewsTypeListener() {
                @Override
                public void onResponse(GetNewsTypeEvent event) {
                    // dismissAllowingStateLoss lets the dialog close even if the response arrives
                    // after the activity has saved its state.
                    mDialogFragment.dismissAllowingStateLoss();
                    // On failure nothing opens and type stays 6, so the next click looks it up
                    // again. If the server itself answers 6, the recursive call starts another
                    // lookup.
                    if (event.isSuccess()) {
                        type = event.rsp.data.type;
                        id = event.rsp.data.id;
                        clickUrlMode(activity, channel, articleUrl, articleTitle);
                    }
                }
            });
        }
    }

    public interface GetNewsTypeListener {
        void onResponse(GetNewsTypeEvent event);
    }
}
