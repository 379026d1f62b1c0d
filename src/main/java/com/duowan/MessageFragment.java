/*
 * Base for message-list fragments that differ only by getType. loadData asks ApiClient for one
 * page of that type, and the GetMessageEvent handler matches the reply to this fragment and
 * reports it through onDataLoaded.
 */
package com.duowan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.event.GetMessageEvent;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class MessageFragment extends RecyclerViewFragment {

    /**
     * Picks the kind of message requested and filters incoming events, so several subclasses can
     * share the bus.
     */
    public abstract int getType();

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        ApiClient.getMessage(getType(), pageIndex, readCache);
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return null;
    }

    //event handler
    public void onEventMainThread(GetMessageEvent event) {
        // Replies for a detached fragment or for another message type are dropped.
        if (getActivity() == null || getType() != event.req.type) {
            return;
        }
        if (event.isSuccess()) {
            if (event.rsp.data != null && event.rsp.data.tip != null) {
                // hasMore arrives as an int, and only 1 means there are more pages.
                onDataLoaded(true, event.rsp.data.tip, event.rsp.data.hasMore == 1, event.req.pageIndex, event.rsp.data.nextPage);
            } else {
                // A successful reply without tip data counts as empty with no more pages, and the
                // next page stays the requested one.
                onDataLoaded(true, null, false, event.req.pageIndex, event.req.pageIndex);
            }
        } else {
            // On failure the next page is reset to 1.
            onDataLoaded(false, null, false, event.req.pageIndex, 1);
        }
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatarImageView;
        TextView usernameTextView;
        TextView timeTextView;
        TextView zanTextView;
        TextView commentTextView;
        TextView linkTextView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            usernameTextView = (TextView) itemView.findViewById(R.id.tv_username);
            timeTextView = (TextView) itemView.findViewById(R.id.tv_time);
            zanTextView = (TextView) itemView.findViewById(R.id.tv_zan_count);
            commentTextView = (TextView) itemView.findViewById(R.id.tv_comment);
            linkTextView = (TextView) itemView.findViewById(R.id.tv_link);
        }
    }
}
