/*
 * Binds each user row and forwards taps and long presses, with the row's current position and
 * record, to the OnUserClickListener the owner passes in.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.common.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Rows of fans or followed users: avatar, name and signature.
 */
public class FansAndFollowersAdapter extends BaseRecyclerViewAdapter<GetUserSubscribeListVar.SubscribeUser> {

    private OnUserClickListener onUserClickListener;

    public FansAndFollowersAdapter(Context context, String type, OnUserClickListener onUserClickListener) {
        super(context);
        this.onUserClickListener = onUserClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = inflateRow(parent, R.layout.item_bbs_user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at creation, because the holder
                // is recycled and rows shift after removals.
                int position = holder.getAdapterPosition();
                onUserClickListener.onClick(position, getItem(position));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                onUserClickListener.onLongClick(position, getItem(position));
                // Returning true consumes the long press, so no plain click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetUserSubscribeListVar.SubscribeUser user = getItem(position);
        ((SimpleDraweeView) holder.itemView.findViewById(R.id.iv_avatar)).setImageURI(StringUtils.getAvatarUrl(user.uid, "small"));
        setText(holder, R.id.tv_name, user.username);
        setText(holder, R.id.tv_desc, user.sign);
    }

    /**
     * Both callbacks receive the position, so the owner can remove that row through removeData,
     * for example after an unfollow.
     */
    public interface OnUserClickListener {
        void onClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser);

        void onLongClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser);
    }
}
