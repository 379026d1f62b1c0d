/*
 * Lists the replies posted by one user, whose id is read from the fragment arguments under
 * UserThreadsActivity.UID. The base class drives loading through loadData, and the result comes
 * back as a GetMyRepliesEvent that is filtered by uid and handed to onDataLoaded. A tap on a reply
 * opens its thread.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserRepliesAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.event.GetMyRepliesEvent;
import com.duowan.login.LoginStatus;

import java.util.ArrayList;

public class UserRepliesFragment extends BaseRecyclerViewFragment {

    /**
     * Bundle.getInt yields 0 when the key is absent; the value is passed unchanged to the
     * reply-list request.
     */
    private int uid;
    private int pageSize;

    public UserRepliesFragment() {
    }

    public static UserRepliesFragment newInstance() {
        return new UserRepliesFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserRepliesAdapter(getActivity(), new UserRepliesAdapter.OnReplyClickListener() {
            @Override
            public void onClick(GetUserRepliesVar.UserReplyItem replyItem) {
                // Opens the thread that contains the tapped reply.
                ThreadActivity.start(getActivity(), replyItem.tid);
                if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                } else {
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Read before calling super, so uid is already set while the base class's view setup runs.
        uid = getArguments().getInt(UserThreadsActivity.UID);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        ApiClient2.getUserReplyList(uid, pageIndex, readCache);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    public void onEventMainThread(GetMyRepliesEvent event) {
        // Events for another uid are ignored, so each instance only takes results requested for
        // its own user.
        if (getActivity() == null || event.req.uid != uid) {
            return;
        }
        // Null on failure, alongside the false success flag.
        ArrayList<GetUserRepliesVar.UserReplyItem> list = null;
        if (event.isSuccess()) {
            list = event.rsp.Variables.data;
            pageSize = event.rsp.Variables.perpage;
        }
        onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, 1);
    }
}
