/*
 * Shows the user's favourite threads in the shared thread-row layout. Each row has a subject line
 * and an info line with the author and the favourite's time. Clicks and long clicks both go to one
 * listener, which receives the row position and its item.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.util.DateTimeUtil;

/**
 * Rows of favourite threads: subject, then author and when it was favoured.
 */
public class UserCollectionAdapter extends BaseRecyclerViewAdapter<GetUserCollectionsVar.CollectionItem> {

    /**
     * Told of both kinds of press. Unlike the other list adapters, it also receives the row
     * position.
     */
    private OnCollectionClickListener onCollectionClickListener;

    public UserCollectionAdapter(Context context, OnCollectionClickListener onCollectionClickListener) {
        super(context);
        this.onCollectionClickListener = onCollectionClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = inflateRow(parent, R.layout.item_bbs_thread);
        // The shared layout has a summary line that a favourite has no text for. It is hidden
        // once, when the holder is created, so binding never needs to touch it.
        holder.itemView.findViewById(R.id.tv_summary).setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time. A
                // row that has moved since it was bound therefore reports its current slot.
                int position = holder.getAdapterPosition();
                onCollectionClickListener.onClick(position, getItem(position));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                onCollectionClickListener.onLongClick(position, getItem(position));
                // Returning true consumes the long press, so Android does not also deliver a plain
                // click when the finger lifts.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetUserCollectionsVar.CollectionItem item = getItem(position);
        setText(holder, R.id.tv_subject, item.subject);
        // dateline is in seconds and formatThreadTime takes milliseconds, hence the factor of
        // 1000; for example, 90 s becomes 90000 ms. Two spaces separate the author from the time.
        setText(holder, R.id.tv_info, item.author + "  " + DateTimeUtil.formatThreadTime(item.dateline * 1000));
    }

    public interface OnCollectionClickListener {
        void onClick(int position, GetUserCollectionsVar.CollectionItem collectionItem);

        void onLongClick(int position, GetUserCollectionsVar.CollectionItem collectionItem);
    }
}
