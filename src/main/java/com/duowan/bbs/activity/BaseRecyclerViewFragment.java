package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.login.LoginController;
import com.duowan.view.LoadDataStateView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Base of the forum lists. It registers the subclass on EventBus while its view exists, loads
 * page 1 once the view is created, and asks for the next page
 * when the last row scrolls into view. Subclasses report every result through onDataLoaded.
 */
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment {

    private static final int RC_LOGIN = 1;

    protected BaseRecyclerViewAdapter adapter;
    private LoadDataStateView loadDataStateView;
    private int pageIndex;
    private boolean hasMore;
    private boolean loading;

    public abstract BaseRecyclerViewAdapter getAdapter();

    /**
     * A page with fewer rows than this is the last one.
     */
    public abstract int getPageSize();

    public abstract void loadData(int pageIndex, boolean readCache);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loading = true;
                    loadData(pageIndex + 1, false);
                }
            }
        });
        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                reload();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        hasMore = false;
        loading = true;
        loadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
        // Not from the cache: a list may have changed elsewhere (a thread favoured, a user followed).
        loadData(1, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A page at or before firstPageIndex replaces the rows, a later one is appended. A reply that
     * asks for login opens the login screen; the list reloads once the user has signed in.
     */
    public void onDataLoaded(boolean success, boolean needLogin, int pageIndex, ArrayList<T> data, int firstPageIndex) {
        loading = false;
        if (!success) {
            if (needLogin) {
                startActivityForResult(LoginController.getLoginIntent(getActivity()), RC_LOGIN);
            }
            if (adapter.getItemCount() == 0) {
                loadDataStateView.updateView(LoadDataStateView.STATE_ERROR);
            }
            return;
        }
        if (pageIndex <= firstPageIndex) {
            adapter.setData(data);
        } else {
            adapter.addData(data);
        }
        this.pageIndex = Math.max(pageIndex, firstPageIndex);
        hasMore = data != null && data.size() > 0 && data.size() >= getPageSize();
        loadDataStateView.updateView(adapter.getItemCount() == 0 ? LoadDataStateView.STATE_DATA_EMPTY : LoadDataStateView.STATE_LOADED);
    }

    public void removeData(int position) {
        adapter.removeData(position);
        if (adapter.getItemCount() == 0) {
            loadDataStateView.updateView(LoadDataStateView.STATE_DATA_EMPTY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_LOGIN && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }

    private void reload() {
        loading = true;
        loadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
        loadData(1, false);
    }
}
