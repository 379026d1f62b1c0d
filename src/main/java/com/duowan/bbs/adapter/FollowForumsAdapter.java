/*
 * Binds followed-forum rows, computing each level from the thresholds given to setPlevelSetting. A
 * tap on a row's sign button sends the sign request straight through ApiClient2 but does not
 * change the row; signForum later marks matching rows signed and rebinds them. Row taps and long
 * presses go to the OnForumClickListener.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Rows of followed forums: icon, name, level from the experience thresholds, and a sign button
 * that turns into "已签到" once the forum is signed today.
 */
public class FollowForumsAdapter extends BaseRecyclerViewAdapter<GetAttentionListVar.AttentionForum> {

    private OnForumClickListener onForumClickListener;
    /**
     * Experience thresholds; while null, every row shows level 1.
     */
    private ArrayList<Integer> plevelSetting;

    public FollowForumsAdapter(Context context, OnForumClickListener onForumClickListener) {
        super(context);
        this.onForumClickListener = onForumClickListener;
    }

    public void setPlevelSetting(ArrayList<Integer> plevelSetting) {
        this.plevelSetting = plevelSetting;
    }

    /**
     * Marks the forum gameid signed.
     */
    public void signForum(int gameid) {
        // Matches fid against the given id and updates every matching row, not only the first.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).fid == gameid) {
                dataList.get(i).signed = 1;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = inflateRow(parent, R.layout.item_bbs_forum);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                onForumClickListener.onClick(position, getItem(position));
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                onForumClickListener.onLongClick(position, getItem(position));
                return true;
            }
        });
        // The sign button has its own listener, so tapping it does not also fire the row click.
        holder.itemView.findViewById(R.id.tv_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the holder is recycled and rows shift
                // after removals.
                ApiClient2.signForum(getItem(holder.getAdapterPosition()).fid);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetAttentionListVar.AttentionForum forum = getItem(position);
        ((SimpleDraweeView) holder.itemView.findViewById(R.id.iv_icon)).setImageURI(forum.icon);
        setText(holder, R.id.tv_name, forum.name);
        // Level 1, and one more for each threshold reached.
        int level = 1;
        // Thresholds are counted, not searched: with thresholds [10, 50, 200] and pvalue 60, two
        // are reached and the level is 3, so their order does not matter.
        for (int i = 0; plevelSetting != null && i < plevelSetting.size(); i++) {
            if (forum.pvalue >= plevelSetting.get(i)) {
                level++;
            }
        }
        setText(holder, R.id.tv_level, context.getString(R.string.forum_level, level, forum.pvalue));
        TextView signTextView = (TextView) holder.itemView.findViewById(R.id.tv_sign);
        // A signed forum's button is disabled so it cannot be signed again from the list.
        signTextView.setEnabled(forum.signed != 1);
        signTextView.setText(forum.signed == 1 ? R.string.signed : R.string.sign);
    }

    public interface OnForumClickListener {
        void onClick(int position, GetAttentionListVar.AttentionForum attentionForum);

        void onLongClick(int position, GetAttentionListVar.AttentionForum attentionForum);
    }
}
