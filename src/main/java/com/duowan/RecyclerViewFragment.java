/*
 * A base fragment that shows a paged list in a RecyclerView inside a pull-to-refresh layout, with
 * a state view for loading, empty and error. onCreateView wires three triggers that all call the
 * subclass's loadData: pull-to-refresh with page 1, the state view's retry with the current page,
 * and scrolling to the end of the list with the current page. onViewCreated resets pageIndex,
 * hasMore and loadingMore and starts the first load. The subclass reports each result through
 * onDataLoaded, which updates those three fields and the adapter. The instance is registered on
 * the default EventBus only between onViewCreated and onDestroyView.
 */
package com.duowan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.duowan.view.LoadDataStateView;
import com.duowan.view.PullRefreshLayout;
import com.duowan.view.RefreshHeaderView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public abstract class RecyclerViewFragment extends BaseFragment {

    public RecyclerView mRecyclerView;

    public RecyclerView.LayoutManager mLayoutManager;

    private PullRefreshLayout mRefreshLayout;

    private LoadDataStateView mLoadDataStateView;

    private boolean hasMore;

    private boolean loadingMore;

    private int pageIndex;

    public RecyclerViewAdapter mAdapter;

    public LinearLayout mHeaderView;

    public LinearLayout mFooterView;

    public FrameLayout mOverlayView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view =
            inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mHeaderView = (LinearLayout) view.findViewById(R.id.ll_header_view);
        mFooterView = (LinearLayout) view.findViewById(R.id.ll_footer_view);
        mOverlayView = (FrameLayout) view.findViewById(R.id.overlay_view);
        // These hooks run after mHeaderView and mFooterView are found, so an override can add
        // views into those containers.
        createHeaderView();
        createFooterView();

        mLoadDataStateView = (LoadDataStateView) view
            .findViewById(R.id.load_data_state_view);
        mLoadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                // Retry reloads the page stored in pageIndex, which a failed load leaves
                // unchanged.
                loadData(pageIndex, false);
            }
        });
        // The state view starts in loading, and onDataLoaded treats a failure while it is loading
        // as a first-load failure.
        mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
        mRefreshLayout =
            (PullRefreshLayout) view.findViewById(R.id.ptr_frame_layout);
        RefreshHeaderView headerView =
            new RefreshHeaderView(getActivity());
        headerView.setOnPtrUIPositionChangeListener(new RefreshHeaderView.OnPtrUIPositionChangeListener() {
            @Override
            public void onUIPositionChange(int currentPos) {
                onPtrUIPositionChange(currentPos);
            }
        });
        mRefreshLayout.setHeader(headerView);
        mRefreshLayout.setOnChangeListener(headerView);
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1, so its result takes the replace
                // branch of onDataLoaded.
                pageIndex = 1;
                loadData(pageIndex, false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The manager is fetched once and kept. Load-more below works only when it is a
        // LinearLayoutManager or a subclass such as GridLayoutManager, and never fires for other
        // managers.
        mLayoutManager = getLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                    int newState) {
                // Load-more is checked only when scrolling stops, the list is shown and no pull
                // refresh is running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLoadDataStateView
                        .isLoaded() && !mRefreshLayout.isRefreshing()) {
                    // loadingMore stops a second request while one is in flight, and hasMore comes
                    // from the last successful result.
                    if (hasMore && !loadingMore) {
                        if (mLayoutManager instanceof LinearLayoutManager) {
                            int position = ((LinearLayoutManager) mLayoutManager)
                                    .findLastVisibleItemPosition();
                            // A last visible position that reaches the data count means a row past
                            // the data is on screen. With 20 data items at positions 0 to 19, a
                            // last visible position of 20 starts the next page.
                            if (position >= mAdapter.getDataCount()) {
                                mAdapter.setFooter(true, getString(R.string.loading_more));
                                loadingMore = true;
                                loadData(pageIndex, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                    int dy) {
                onRecyclerViewScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter comes from the subclass after the scroll listener is added; the listener
        // reads mAdapter only when scroll events arrive.
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Called last, so an override sees the list, the adapter and the overlay container already
        // in place.
        createOverlayView();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // These resets run each time the view is created, so a recreated view starts from page 1
        // with no load-more pending.
        loadingMore = false;
        hasMore = false;
        pageIndex = 1;
        updateView(LoadDataStateView.STATE_LOADING);
        // This is the only call that passes isFirstLoad as true.
        loadData(pageIndex, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The argument enables or disables pulling; it does not start or stop a refresh.
     */
    public void setCanRefresh(boolean refreshing) {
        mRefreshLayout.setEnabled(refreshing);
    }

    public abstract RecyclerViewAdapter getAdapter();

    /**
     * Subclasses start a request for the given page, and its result is expected back through
     * onDataLoaded.
     */
    public abstract void loadData(int pageIndex, boolean isFirstLoad);

    /**
     * hasMore is the parameter and shadows the field. A success's footer text uses the new value;
     * a failed load-more keeps this.hasMore, which is updated only on success.
     */
    public void onDataLoaded(boolean success, ArrayList dataList, boolean hasMore,
            int reqPage, int nextPage){
        // Stays loaded unless a first-page success brings no data.
        int loadingState = LoadDataStateView.STATE_LOADED;
        if (!success){
            // A failure during the first load gives the error state, which hides the list. A failure after
            // the list is shown only stops the running spinner, and leaves the list and pageIndex
            // as they were.
            if (mLoadDataStateView.isLoading()){
                updateView(LoadDataStateView.STATE_ERROR);
            }else if (mLoadDataStateView.isLoaded()){
                if (mRefreshLayout.isRefreshing()){
                    mRefreshLayout.setRefreshing(false);
                }else if (loadingMore){
                    loadingMore = false;
                    mAdapter.setFooter(false, !this.hasMore ? getString(R.string.no_more_data) : null);
                }
            }
        } else {
            // reqPage 1 or less replaces the whole list and scrolls to the top. An empty result
            // gives the empty state and leaves the old adapter data in place.
            if (reqPage <= 1) {
                mRefreshLayout.setRefreshing(false);
                if (dataList == null || dataList.isEmpty()){
                    loadingState = LoadDataStateView.STATE_DATA_EMPTY;
                } else {
                    mAdapter.setDataList(dataList);

                    mLayoutManager.scrollToPosition(0);
                    mAdapter.setFooter(false, !hasMore ? getString(R.string.no_more_data) : null);
                }
            } else {
                if(dataList != null && !dataList.isEmpty()) {
                    // Example: page 2 is requested while pageIndex is 2 and nextPage is 3, so the
                    // items are appended. When nextPage equals the current pageIndex, the items go
                    // to setDataList together with getExclusiveCount() instead of being appended.
                    if (pageIndex != nextPage) {
                        mAdapter.insertItems(dataList);
                    } else {
                        mAdapter.setDataList(getExclusiveCount(), dataList);
                    }
                }
                mAdapter.setFooter(false, !hasMore ? getString(R.string.no_more_data) : null);
            }
            // Every success reaches these lines, even an empty first page, so pageIndex moves to
            // nextPage and loadingMore is cleared in each successful case.
            pageIndex = nextPage;
            this.hasMore = hasMore;
            loadingMore = false;
            updateView(loadingState);
        }
    }

    /**
     * Loaded and empty show the refresh layout, loading and error hide it. Any other value leaves visibility
     * unchanged but is still passed to the state view.
     */
    private void updateView(int loadingState) {

        switch (loadingState) {
            case LoadDataStateView.STATE_LOADED:
                mRefreshLayout.setVisibility(View.VISIBLE);
                break;
            case LoadDataStateView.STATE_DATA_EMPTY:
                mRefreshLayout.setVisibility(View.VISIBLE);
                break;
            case LoadDataStateView.STATE_ERROR:
                mRefreshLayout.setVisibility(View.GONE);
                break;
            case LoadDataStateView.STATE_LOADING:
                mRefreshLayout.setVisibility(View.GONE);
                break;
        }
        mLoadDataStateView.updateView(loadingState);
    }

    /**
     * This is the public entry to updateView for subclasses and other callers.
     */
    public void setLoadingState(int loadingState) {
        updateView(loadingState);
    }

    /**
     * Clears the adapter and shows the loading state first, so a failure of this load lands in the
     * error branch of onDataLoaded.
     */
    public void refreshData() {
        mAdapter.setDataList(null);
        updateView(LoadDataStateView.STATE_LOADING);
        pageIndex = 1;
        loadData(pageIndex, false);
    }

    /**
     * The three create hooks do nothing here; onCreateView calls them at fixed points during
     * setup.
     */
    public void createHeaderView(){

    }

    public void createFooterView(){

    }

    public void createOverlayView(){

    }

    /**
     * Called from every onScrolled event of the list, and empty by default.
     */
    public void onRecyclerViewScrolled(RecyclerView recyclerView, int dx,
            int dy) {

    }

    /**
     * Receives each position change reported by the refresh header, and empty by default.
     */
    public void onPtrUIPositionChange(int currentPos) {

    }

    /**
     * Default list manager. An override that is not a LinearLayoutManager turns off load-more.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * This offset is passed to setDataList when a load-more returns a nextPage equal to the
     * current page, and it is 0 by default.
     */
    public int getExclusiveCount() {
        return 0;
    }
}
