/*
 * Lists the threads posted by one user, whose id is read from the fragment arguments under
 * UserThreadsActivity.UID. The base class calls loadData, the request's result returns as a
 * GetMyThreadsEvent, and after filtering by uid the handler forwards success, the login flag, the
 * page index and the list to onDataLoaded. A tap on a thread opens it.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserThreadsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.event.GetMyThreadsEvent;
import com.duowan.login.LoginStatus;

import java.util.ArrayList;

public class UserThreadsFragment extends BaseRecyclerViewFragment {

    /**
     * Bundle.getInt yields 0 when the key is absent, and that value is sent unchanged with the
     * thread-list request.
     */
    private int uid;
    private int pageSize;

    public UserThreadsFragment() {
    }

    public static UserThreadsFragment newInstance() {
        return new UserThreadsFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserThreadsAdapter(getActivity(), new UserThreadsAdapter.OnThreadClickListener() {
            @Override
            public void onClick(GetUserThreadsVar.ThreadItem threadItem) {
                ThreadActivity.start(getActivity(), threadItem.tid);
                if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {
                } else {
                }
                // uid 0 resolves to the logged-in user's id, any other value to uid itself.
                if (uid == 0) {
                    int t = LoginStatus.getLoginUser().getUserId();
                } else {
                    int t = uid;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set before super so the base class's view setup already sees the target uid.
        uid = getArguments().getInt(UserThreadsActivity.UID);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        ApiClient2.getUserThreadList(uid, pageIndex, readCache);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    public void onEventMainThread(GetMyThreadsEvent event) {
        // Drops events requested for other users, so instances for different uids do not take each
        // other's pages.
        if (getActivity() == null || event.req.uid != uid) {
            return;
        }
        // Remains null when the request failed.
        ArrayList<GetUserThreadsVar.ThreadItem> list = null;
        if (event.isSuccess()) {
            list = event.rsp.Variables.data;
            pageSize = event.rsp.Variables.perpage;
        }
        onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, 1);
    }
}
