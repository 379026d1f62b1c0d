/*
 * Lists the forums a user follows, sorted with the highest pvalue first. loadData fetches the
 * whole list, and the GetAttentionListEvent reply is applied only when its uid matches. A
 * SignEvent marks a forum as signed in the adapter. On the user's own list (uid <= 0), a long
 * press offers unfollow through cancelAttentionForums. The CancelAttentionEvent handler checks
 * that the request contained the remembered forum before removing its row.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.FollowForumsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.event.CancelAttentionEvent;
import com.duowan.bbs.event.GetAttentionListEvent;
import com.duowan.bbs.event.SignEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.login.LoginController;
import com.duowan.login.LoginStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FollowForumsFragment extends BaseRecyclerViewFragment<GetAttentionListVar.AttentionForum> {

	private int uid;
	private static final int RC_LOGIN = 1;
	private GetAttentionListVar.AttentionForum attentionForum;
	private int position;
	private ProgressDialogFragment dialogFragment;

	public static FollowForumsFragment newInstance() {
		return new FollowForumsFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// uid is set before super.onViewCreated, so it is already in place for anything the base
		// class does during that call.
		if(getArguments()!=null){
			uid = getArguments().getInt(FollowForumsActivity.UID);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public BaseRecyclerViewAdapter getAdapter() {
		return new FollowForumsAdapter(getActivity(), new FollowForumsAdapter.OnForumClickListener() {
			@Override
			public void onClick(int position, GetAttentionListVar.AttentionForum attentionForum) {
				FollowForumsFragment.this.position = position;
				FollowForumsFragment.this.attentionForum = attentionForum;
				AttentionActivity.start(getActivity(), attentionForum.fid);

				int uid = FollowForumsFragment.this.uid;
				if (uid > 0 && uid != LoginStatus.getLoginUser().getUserId()) {

				}

				int currentUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;
			}

			@Override
			public void onLongClick(int position, GetAttentionListVar.AttentionForum attentionForum) {
				int uid = FollowForumsFragment.this.uid;
				// Only the user's own list, where uid is 0 or below, allows unfollowing.
				if (uid <= 0) {
					FollowForumsFragment.this.position = position;
					FollowForumsFragment.this.attentionForum = attentionForum;
					onDelete();
					int currentUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;

				}
			}
		});
	}

	@Override
	public int getPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void loadData(int pageIndex, boolean readCache) {
		// pageIndex and readCache are ignored, so each call fetches the full list for uid.
		ApiClient2.getAttentionList(uid);
	}

	public void onEventMainThread(GetAttentionListEvent event) {

		if (event.req.uid == uid && getActivity() != null) {

			ArrayList<GetAttentionListVar.AttentionForum> data = null;

			if (event.isSuccess()) {

				// The level setting is handed to the adapter before the rows are passed on to
				// onDataLoaded.
				data = event.rsp.Variables.forumlist;
				((FollowForumsAdapter) adapter).setPlevelSetting(event.rsp.Variables.plevel_setting);

				if (data != null && data.size() > 0) {
					Collections.sort(data, new Comparator<GetAttentionListVar.AttentionForum>() {
						@Override
						public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
							// Sorts by descending pvalue. For example, lhs 5 and rhs 9 give 4,
							// which is positive, so the forum with 9 comes first.
							return rhs.pvalue - lhs.pvalue;
						}
					});
				}

			}

			onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), 1,data ,1);

		}
	}

	public void onEventMainThread(SignEvent event) {
		// The sign result's gameid is handed to the adapter, which marks the matching forum.
		if (getActivity() != null && event.isSuccess()) {
			((FollowForumsAdapter) adapter).signForum(event.rsp.Variables.signdata.gameid);
		}
	}

	public void onEventMainThread(CancelAttentionEvent event) {
		// The dialog is dismissed for every cancel event, even one that does not concern this
		// forum.
		if (dialogFragment != null) {
			dialogFragment.dismissDialog();
		}
		if (getActivity() != null && attentionForum != null) {
			boolean findThis = false;
			// Linear scan of the requested fids for the remembered forum. If it is not found, the
			// event is ignored.
			for (int i = 0; i < event.req.fids.length; i++) {
				if (event.req.fids[i] == attentionForum.fid) {
					findThis = true;
					break;
				}
			}

			if (findThis) {
				if (event.isSuccess()) {
					removeData(position);
					// Refetches the list for uid 0. Because of the uid filter on
					// GetAttentionListEvent, only a fragment showing uid 0 applies the result.
					ApiClient2.getAttentionList(0);
				} else {
					if (event.rsp != null && event.rsp.needLogin()) {

						Intent intent = LoginController.getLoginIntent(getActivity());
						startActivityForResult(intent, RC_LOGIN);

					} else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
						AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
					} else {
						AppToast.makeText(getActivity(), R.string.attention_cancel_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void onDelete() {
		DeletePopupMenu deletePopupMenu = new DeletePopupMenu(getActivity(), getString(R.string.un_follow), new DeletePopupMenu.OnDeleteListener() {
			@Override
			public void onDelete() {
				dialogFragment = ProgressDialogFragment.newInstance();
				dialogFragment.showDialog(getActivity());
				// The request carries only the remembered forum, which the CancelAttentionEvent
				// handler later looks for in req.fids.
				ApiClient2.cancelAttentionForums(new int[]{attentionForum.fid});

				int uid = FollowForumsFragment.this.uid;
				int currentUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;

			}
		}, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		deletePopupMenu.show();
	}


}
