/*
 * Hosts a tab strip over a ViewPager with one list page per channel. onCreateView wires the strip
 * and pager to follow each other and shows the loading state; onViewCreated registers on the
 * EventBus, installs the pager adapter and requests the channel list for getType().
 * onEventMainThread(GetChannelEvent) fills the tabs and adapter and switches between the loaded,
 * empty and error states. getType returns 0 here, which gives NewsListFragment pages and search
 * type 0; with type 1 the adapter builds VideoListFragment pages instead. The adapter records live
 * pages by position so onStopVideo and similar calls can reach the visible page.
 */
package com.duowan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.api.ApiClient;
import com.duowan.api.event.GetChannelEvent;
import com.duowan.view.LoadDataStateView;
import com.duowan.view.ScrollableViewPager;
import com.duowan.view.TabStripView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewsVideoFragment extends BaseFragment {

    private TabStripView mTabStripView;
    private ScrollableViewPager mViewPager;
    private ArrayList<GetChannelEvent.Channel> mChannels;
    private NewsVideoPagerAdapter mAdapter;
    private LoadDataStateView mLoadDataStateView;
    private View mTitleBarView;
    private View mSearchView;
    private View mDataView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_video, container, false);
        mLoadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        mLoadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                loadData();
            }
        });
        // The fragment starts in the loading state before any request is made.
        mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
        mTitleBarView = view.findViewById(R.id.ll_title_bar);
        mDataView = view.findViewById(R.id.data_view);
        mSearchView = view.findViewById(R.id.iv_search);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 maps to search type 1 and every other type to 0.
                int type = getType() == 1 ? 1 : 0;
                SearchActivity.start(getActivity(), type);
            }
        });
        mTabStripView = (TabStripView)view.findViewById(R.id.tab_strip_view);
        // This listener and the page-change listener below keep the strip and the pager on the
        // same index whichever one the user moves.
        mTabStripView.setOnSwitchListener(new TabStripView.OnTabStripSwitchListener() {
            @Override
            public void doSwitch(int selectedIndex) {
                mViewPager.setCurrentItem(selectedIndex);
            }
        });
        mViewPager = (ScrollableViewPager) view.findViewById(R.id.viewpager);
        // One page on each side of the current one is kept alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabStripView.setSelectedIndex(position);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before loadData so the channel reply can reach onEventMainThread;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this);
        // The child fragment manager nests the pages inside this fragment.
        mAdapter = new NewsVideoPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The next view gets a new adapter and tab strip, so its channel list is set again.
        mChannels = null;
    }

    /**
     * Only sends the request; the result arrives as a GetChannelEvent.
     */
    private void loadData() {
        ApiClient.getChannel(getType());
    }

    /**
     * The data view is visible for the loaded and empty states and hidden for loading and error;
     * the state view is updated in every case.
     */
    private void updateView(int loadingState) {
        switch (loadingState) {
            case LoadDataStateView.STATE_LOADING:
                mDataView.setVisibility(View.GONE);
                break;
            case LoadDataStateView.STATE_LOADED:
                mDataView.setVisibility(View.VISIBLE);
                break;
            case LoadDataStateView.STATE_DATA_EMPTY:
                mDataView.setVisibility(View.VISIBLE);
                break;
            case LoadDataStateView.STATE_ERROR:
                mDataView.setVisibility(View.GONE);
                break;
        }
        mLoadDataStateView.updateView(loadingState);
    }

    public void onStopVideo() {
        // Only a VideoListFragment on the current page is stopped; other pages and positions with
        // no live fragment are left alone.
        Fragment fragment = mAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
        if(fragment != null && fragment instanceof VideoListFragment) {
            ((VideoListFragment) fragment).stopPlay();
        }
    }

    /**
     * Fullscreen hides the title bar and stops page swiping; leaving fullscreen restores both.
     */
    public void onVideoFullscreen(boolean isFullscreen) {
        if (isFullscreen) {
            mTitleBarView.setVisibility(View.GONE);
            mViewPager.setScrollable(false);
        } else {
            mTitleBarView.setVisibility(View.VISIBLE);
            mViewPager.setScrollable(true);
        }
    }

    public void onEventMainThread(GetChannelEvent event) {
        // Replies for another type, or arriving without an activity, are ignored.
        if (getActivity() == null || event.req.type != getType())
            return;

        if (event.isSuccess()) {
            ArrayList<GetChannelEvent.Channel> channels = event.rsp.data.channels;
            if (channels != null && !channels.isEmpty()) {
                // Tabs and pages are rebuilt only when the list differs by ArrayList.equals, which
                // compares elements in order with Channel.equals; an equal list keeps the current
                // pages.
                if (mChannels == null || mChannels.isEmpty() || !mChannels.equals(channels)) {
                    mChannels = channels;
                    String[] tabs = new String[channels.size()];
                    // Labels follow the list order, so tab i matches page i from the adapter.
                    for (int i = 0; i < mChannels.size(); i++) {
                        tabs[i] = mChannels.get(i).c_name;
                    }
                    mTabStripView.setTabs(tabs);
                    mAdapter.setChannels(mChannels);
                }
                // The loaded state is set even when the list was unchanged.
                updateView(LoadDataStateView.STATE_LOADED);
            } else {
                updateView(LoadDataStateView.STATE_DATA_EMPTY);
            }
        } else {
            // A failure changes the screen only while the state view reports loading; otherwise
            // the current view stays as it is.
            if (mLoadDataStateView.isLoading()) {
                updateView(LoadDataStateView.STATE_ERROR);
            }
        }
    }

    /**
     * Returns 0, so this class requests news channels and builds news pages; the type 1 branches
     * apply only when this returns 1.
     */
    public int getType() {
        return 0;
    }

    class NewsVideoPagerAdapter extends SmartFragmentStatePagerAdapter {

        private ArrayList<GetChannelEvent.Channel> channels;

        public NewsVideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new page carrying the channel id at this position; count is 0 until
            // channels is set, so channels is non-null whenever this is called.
            CarouselTagFragment fragment;
            if (getType() == 1) {
                Bundle args = new Bundle();
                args.putString(VideoListFragment.CHANNEL_ID, channels.get(position).channel_id);
                fragment = VideoListFragment.newInstance(args);
            } else {
                Bundle args = new Bundle();
                args.putString(NewsListFragment.CHANNEL_ID, channels.get(position).channel_id);
                fragment = NewsListFragment.newInstance(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return channels==null?0:channels.size();
        }

        public void setChannels(ArrayList<GetChannelEvent.Channel> channels) {
            this.channels = channels;
            // Together with getItemPosition returning POSITION_NONE, this makes the pager drop
            // every existing page and build them again from the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt for a new channel list.
            return POSITION_NONE;
        }
    }

    /**
     * Tracks the fragments the pager currently holds by position: instantiateItem adds them and
     * destroyItem removes them, so getRegisteredFragment returns null for any position not alive.
     */
    abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        // Sparse Array to keep track of registered fragments in memory
        private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a restored fragment instead of calling getItem, and
            // recording the result here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the superclass destroys the fragment, so no lookup
            // returns a fragment being torn down.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
}
