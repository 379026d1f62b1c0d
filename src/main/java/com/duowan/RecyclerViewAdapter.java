/*
 * Adapts a list of models to a RecyclerView, with an optional loading row before and after the
 * data. The header row, when shown, sits at position 0. The data items follow, offset by
 * getHeaderCount(), and the footer comes after them. Both extra rows use load_more_view and are
 * told apart by position. The view type is the layout resource id, so onCreateViewHolder can
 * inflate it directly. Subclasses supply the item layout, a ViewHolder class built by reflection,
 * and populateViewHolder.
 */
package com.duowan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class RecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    /**
     * Whether the trailing loading row is shown; it starts true, so a new adapter already counts
     * one extra row.
     */
    private boolean footerLoading;
    private boolean headerLoading;
    private ArrayList<T> dataList;
    private int mModelLayout;
    private Class<VH> mViewHolderClass;
    /**
     * Text and progress flag are shared by the header and footer rows, so setHeader and setFooter
     * overwrite each other's values.
     */
    private String loadingText;
    private boolean isShowProgressbar;

    public RecyclerViewAdapter(int modelLayout, Class<VH> viewHolderClass) {
        mModelLayout = modelLayout;
        mViewHolderClass = viewHolderClass;
        headerLoading = false;
        footerLoading = true;
    }

    public abstract void populateViewHolder(VH viewHolder, T model, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder;
        if (viewType == R.layout.load_more_view) {
            holder = new FooterViewHolder(view);
        } else {

            try {
                // Needs a public constructor that takes one View; if it is missing, as with a
                // non-static inner class, the exception is rethrown unchecked.
                Constructor<VH> constructor = mViewHolderClass.getConstructor(View.class);
                holder = constructor.newInstance(view);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e ) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e ) {
                throw new RuntimeException(e);
            }
        }

        return holder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.load_more_view) {
            // A loading-layout position below the header count is the header row; any other
            // position with that type is the footer.
            if (position < getHeaderCount()) {
                holder.itemView.setVisibility(headerLoading ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).progressbar.setVisibility(isShowProgressbar ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).loadingTextView.setText(loadingText);
            } else {
                holder.itemView.setVisibility(footerLoading ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).progressbar.setVisibility(isShowProgressbar ? View.VISIBLE : View.GONE);
                ((FooterViewHolder) holder).loadingTextView.setText(loadingText);
            }
        } else {
            T model = getItem(position);
            populateViewHolder((VH) holder, model, position);
        }
    }

    @Override
    public int getItemViewType(int position) {


        return isFooterOrHeaderViewType(position) ? R.layout.load_more_view : mModelLayout;
    }

    @Override
    public int getItemCount() {
        // E.g. header shown, three items and footer shown give 5: the header at 0, data at 1 to 3,
        // and the footer at 4.
        return getDataCount() + getHeaderCount() + getFooterCount();
    }


    public boolean isFooterOrHeaderViewType(int position) {
        return position < getHeaderCount() || position >= getHeaderCount() + getDataCount();
    }

    public T getItem(int position) {
        // Returns null for header and footer positions, or when the data list is null or shorter
        // than the position implies.
        return position >= getHeaderCount() && position < getHeaderCount() + getDataCount()
                && dataList != null && dataList.size() > position - getHeaderCount()
                ? dataList.get(position - getHeaderCount()) : null;
    }

    public void setDataList(ArrayList<T> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    public void setDataList(int index, ArrayList<T> list) {
        // Keeps the first index items of the current list in front of the new one: current
        // [a,b,c,d], index 2 and list [x,y] give [a,b,x,y]. The passed list itself is modified and
        // becomes the data list, and the current list must hold at least index items.
        list.addAll(0, dataList.subList(0, index));
        dataList = list;
        notifyDataSetChanged();

    }

    /**
     * Takes an adapter position, as getItem does.
     */
    public void setItem(int position, T model) {
        dataList.set(position - getHeaderCount(), model);
        notifyItemChanged(position);
    }

    public void insertItems(ArrayList<T> newDataList) {
        if (dataList != null) {
            int start=dataList.size();
            // Notifies only the appended range, offset past the header; e.g. 3 items with a header
            // plus 2 new ones report an insert at 4 of size 2.
            dataList.addAll(newDataList);
            notifyItemRangeInserted(getHeaderCount() + start, newDataList.size());
        } else {
            // With no list yet, the given list itself becomes the data list.
            setDataList(newDataList);
        }
    }

    /**
     * Takes a data index; the inserted row sits after the header.
     */
    public void insertItem(int position, T newData) {
        if (dataList != null) {
            dataList.add(position, newData);
            notifyItemInserted(getHeaderCount() + position);
        } else {
            dataList = new ArrayList<T>();
            dataList.add(newData);
            notifyDataSetChanged();
        }
    }

    public int getDataCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public int getFooterCount() {
        return footerLoading ? 1 : 0;
    }

    public int getHeaderCount() {
        return headerLoading ? 1 : 0;
    }

    public void setFooter(boolean isShowProgressbar, String loadingTextNew) {
        // Has no effect while the footer row is hidden; the footer sits right after the last data
        // item.
        if (footerLoading) {
            this.isShowProgressbar = isShowProgressbar;
            this.loadingText = loadingTextNew;
            notifyItemChanged(getHeaderCount() + getDataCount());
        }
    }

    public void setHeader(boolean isShowProgressbar, String loadingTextNew) {
        if (headerLoading) {
            this.isShowProgressbar = isShowProgressbar;
            this.loadingText = loadingTextNew;
            notifyItemChanged(0);
        }
    }

    public void setShowFooterView(boolean showFooter) {
        // Notifies at the footer's slot before the flag changes; that position is the same either
        // way, since it depends only on the header and data counts.
        if (footerLoading != showFooter) {
            if (footerLoading) {
                notifyItemRemoved(getHeaderCount() + getDataCount());
            } else {
                notifyItemInserted(getHeaderCount() + getDataCount());
            }
            footerLoading = showFooter;
        }
    }

    public void setShowHeaderView(boolean showHeader) {
        if (headerLoading != showHeader) {
            // The header is always position 0, so both removal and insertion notify there.
            if (headerLoading) {
                notifyItemRemoved(0);
            } else {
                notifyItemInserted(0);
            }
            headerLoading = showHeader;
        }
    }


    /**
     * Holder for the header and footer rows, built directly rather than by reflection.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressbar;
        public TextView loadingTextView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressbar = (ProgressBar) itemView.findViewById(R.id.post_footer_progressbar);
            loadingTextView = (TextView) itemView.findViewById(R.id.post_footer_text);
        }
    }
}
