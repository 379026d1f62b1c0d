/*
 * Shows one forum's threads by wrapping the base list view in its own layout with a title bar. It
 * asks ApiClient2 for pages by forum id. On each GetForumThreadListEvent for that forum, it hands
 * the rows to onDataLoaded with 1 as the first page. The page size and the forum name come from
 * each successful reply, so getPageSize returns 0 until the first reply arrives.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserThreadsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.event.GetForumThreadListEvent;

import java.util.ArrayList;

/**
 * A forum's threads under the forum's name; a tap opens the thread. The title bar is the view
 * padded under a translucent status bar.
 */
public class AttentionFragment extends BaseRecyclerViewFragment<GetUserThreadsVar.ThreadItem> {

    private static final String FID = "fid";

    private int fid;
    private int pageSize;
    private ViewGroup mTitleBar;
    private TextView mTitleView;

    public static AttentionFragment newInstance(int fid) {
        Bundle args = new Bundle();
        args.putInt(FID, fid);
        AttentionFragment fragment = new AttentionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fid is read here because the base class's onViewCreated, which runs right after this
        // returns, calls loadData at once.
        fid = getArguments().getInt(FID);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_attention, container, false);
        mTitleBar = (ViewGroup) view.findViewById(R.id.title_bar);
        mTitleView = (TextView) view.findViewById(R.id.tv_title);
        // super.onCreateView builds the list and its adapter with this layout as parent, and the
        // result is appended as this layout's last child.
        view.addView(super.onCreateView(inflater, view, savedInstanceState));
        return view;
    }

    public ViewGroup getPaddingView() {
        return mTitleBar;
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserThreadsAdapter(getActivity(), new UserThreadsAdapter.OnThreadClickListener() {
            @Override
            public void onClick(GetUserThreadsVar.ThreadItem threadItem) {
                ThreadActivity.start(getActivity(), threadItem.tid);
            }
        });
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        ApiClient2.getForumThreadList(fid, pageIndex, readCache);
    }

    public void onEventMainThread(GetForumThreadListEvent event) {
        // Drops events for other forums, and events that arrive after the fragment has left its
        // activity.
        if (getActivity() == null || event.req.fid != fid) {
            return;
        }
        ArrayList<GetUserThreadsVar.ThreadItem> list = null;
        if (event.isSuccess()) {
            list = event.rsp.Variables.data;
            // This is set before onDataLoaded, which compares the page's row count with
            // getPageSize to decide whether another page exists.
            pageSize = event.rsp.Variables.perpage;
            if (event.rsp.Variables.forum != null) {
                mTitleView.setText(event.rsp.Variables.forum.name);
            }
        }
        // On failure the list stays null. The rsp check lets a request that ended in an exception
        // report needLogin as false instead of reading a missing reply.
        onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, 1);
    }
}
