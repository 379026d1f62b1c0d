/*
 * Shows a user's own replies in the shared thread-row layout. The reply text takes the subject
 * line, the answered thread's subject takes the summary line, and the reply's time goes in the
 * info line. A click passes the row's item to the listener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.util.DateTimeUtil;

/**
 * Rows of a user's replies: the reply without its BBCode tags, the thread it answers, and when.
 */
public class UserRepliesAdapter extends BaseRecyclerViewAdapter<GetUserRepliesVar.UserReplyItem> {

    /**
     * Receives only the clicked item, not its position.
     */
    private OnReplyClickListener onReplyClickListener;

    public UserRepliesAdapter(Context context, OnReplyClickListener onReplyClickListener) {
        super(context);
        this.onReplyClickListener = onReplyClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unlike the other two adapters, this one leaves the summary line visible, because it
        // holds the thread subject.
        final RecyclerView.ViewHolder holder = inflateRow(parent, R.layout.item_bbs_thread);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time, so a row that has moved since binding
                // still maps to its current item.
                onReplyClickListener.onClick(getItem(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetUserRepliesVar.UserReplyItem item = getItem(position);
        // Removes every run from "[" to the next "]", which drops BBCode tags but keeps the text
        // between them. For example, "[b]hi[/b] there" becomes "hi there". A "[" with no closing
        // "]" after it is left in place.
        setText(holder, R.id.tv_subject, item.message.replaceAll("\\[[^\\]]*\\]", ""));
        setText(holder, R.id.tv_summary, item.subject);
        // Seconds times 1000 gives the milliseconds formatThreadTime expects.
        setText(holder, R.id.tv_info, DateTimeUtil.formatThreadTime(item.dateline * 1000));
    }

    public interface OnReplyClickListener {
        void onClick(GetUserRepliesVar.UserReplyItem replyItem);
    }
}
