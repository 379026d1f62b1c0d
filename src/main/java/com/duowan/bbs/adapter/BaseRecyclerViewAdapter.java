package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds the rows of a forum list. BaseRecyclerViewFragment replaces them with the first page,
 * appends later pages and removes a row after an unfollow or unfavour.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected ArrayList<T> dataList = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<T> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<T> data) {
        if (data != null) {
            int start = dataList.size();
            dataList.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public void removeData(int position) {
        if (position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A holder of one row inflated from layout; rows look their views up when bound.
     */
    protected RecyclerView.ViewHolder inflateRow(ViewGroup parent, int layout) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    protected static void setText(RecyclerView.ViewHolder holder, int id, CharSequence text) {
        ((TextView) holder.itemView.findViewById(id)).setText(text);
    }
}
