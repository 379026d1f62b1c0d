/*
 * Shows a user's threads in the shared thread-row layout. Each row has the subject and an info
 * line built from a string resource with the time, reply count and view count. A click passes the
 * row's item to the listener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.util.DateTimeUtil;

/**
 * Rows of a user's threads: subject, then time, replies and views.
 */
public class UserThreadsAdapter extends BaseRecyclerViewAdapter<GetUserThreadsVar.ThreadItem> {

    private OnThreadClickListener onThreadClickListener;

    public UserThreadsAdapter(Context context, OnThreadClickListener onThreadClickListener) {
        super(context);
        this.onThreadClickListener = onThreadClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = inflateRow(parent, R.layout.item_bbs_thread);
        // Thread rows carry no summary, so the layout's summary line is hidden once per holder
        // instead of on every bind.
        holder.itemView.findViewById(R.id.tv_summary).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved at click time, so it follows the row if items have
                // shifted since binding.
                onThreadClickListener.onClick(getItem(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetUserThreadsVar.ThreadItem item = getItem(position);
        setText(holder, R.id.tv_subject, item.subject);
        // thread_info is a format string filled in order with the formatted time (dateline seconds
        // × 1000 = milliseconds), the reply count and the view count.
        setText(holder, R.id.tv_info, context.getString(R.string.thread_info,
                DateTimeUtil.formatThreadTime(item.dateline * 1000), item.replies, item.views));
    }

    public interface OnThreadClickListener {
        void onClick(GetUserThreadsVar.ThreadItem threadItem);
    }
}
