package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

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
}
