/*
 * Shows either the fans of a user or the users they follow, chosen by the type argument. loadData
 * asks ApiClient2 for the list, and the reply comes back as a GetMySubscribeListEvent. That event
 * is applied only when its uid and type match this fragment. A tap opens the user's page. A long
 * press offers unfollow, which sends a "del" subscribe request and shows a progress dialog. The
 * adapter callbacks store the touched user and row in subscribeUser and position. The
 * SubscribeUserEvent handler later reads them to decide which row to remove.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.FansAndFollowersAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.GetMySubscribeListEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.login.LoginController;
import com.duowan.login.LoginStatus;

import java.util.ArrayList;

/**
 * 粉丝或者关注
 */
public class FansAndFollowersFragment extends BaseRecyclerViewFragment {

	/**
	 * These type values go to the API and the adapter, and are compared with event.req.type to
	 * filter replies.
	 */
	public static final String FANS ="follower";
	public static final String FOLLOWERS ="following";
	/**
	 * Request code used when the login screen is started after an unfollow fails with needLogin.
	 */
	private static final int RC_LOGIN = 1;

	private int uid;
	private String type;
	/**
	 * The last tapped or long-pressed user. position holds its row and is used by removeData when
	 * the unfollow succeeds.
	 */
	private GetUserSubscribeListVar.SubscribeUser subscribeUser;
	private int position;
	private ProgressDialogFragment dialogFragment;

	public static FansAndFollowersFragment newInstance() {
		return new FansAndFollowersFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both keys are optional. A missing uid reads as 0, which the SubscribeUserEvent handler
		// treats as the logged-in user's own list.
		if (getArguments() != null) {
			uid = getArguments().getInt("com.duowan.bbs.UID");
			type = getArguments().getString("com.duowan.bbs.TYPE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public int getPageSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public BaseRecyclerViewAdapter getAdapter() {
		return new FansAndFollowersAdapter(getActivity(), type, new FansAndFollowersAdapter.OnUserClickListener() {
			@Override
			public void onClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser) {

				FansAndFollowersFragment.this.subscribeUser = subscribeUser;
				FansAndFollowersFragment.this.position = position;
				UserCenterActivity.start(getActivity(), subscribeUser.uid);

				int uid = FansAndFollowersFragment.this.uid;
				int currentUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;

			}

			@Override
			public void onLongClick(int position, GetUserSubscribeListVar.SubscribeUser subscribeUser) {

				FansAndFollowersFragment.this.subscribeUser = subscribeUser;
				FansAndFollowersFragment.this.position = position;
				onDelete();

				int uid = FansAndFollowersFragment.this.uid;
				int currentUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;

			}
		});
	}

	@Override
	public void loadData(int pageIndex, boolean readCache) {
		ApiClient2.getMySubscriberList(uid,type,pageIndex,readCache);
	}

	public void onEventMainThread(GetMySubscribeListEvent event) {

		// Replies for another uid or the other list type are ignored. So are replies that arrive
		// after the fragment is detached.
		if (getActivity() != null && event.req.uid == uid && type.equals(event.req.type)) {

			ArrayList<GetUserSubscribeListVar.SubscribeUser> userList = null;

			if (event.isSuccess()) {
				userList = event.rsp.Variables.list;
			}

			// Need-login is only reported when a response exists. userList stays null on failure.
			onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, userList,1);
		}
	}

	public void onEventMainThread(SubscribeUserEvent event) {

		// The dialog is dismissed for every SubscribeUserEvent, including ones the checks below
		// then ignore.
		if (dialogFragment != null) {
			dialogFragment.dismissDialog();
		}

		// Acts only on the logged-in user's own following list. The && binds tighter than ||, so
		// the test is uid == 0, or logged in with uid equal to the login id.
		if (getActivity() != null
				&& (uid == 0 || LoginStatus.getLoginUser().isLogin() && uid == LoginStatus.getLoginUser().getUserId())
				&& type.equals(FOLLOWERS)) {

			if (event.isSuccess()) {
				// A new follow ("on") reloads page 0 without the cache. A successful "del" removes
				// the remembered row, but only when the event's uid matches subscribeUser.
				if (event.req.isSubscribe.equals("on")) {
					loadData(0, false);
				} else if (subscribeUser != null && event.req.uid == subscribeUser.uid) {
					removeData(position);
				}

			} else {

				// Failures are reported only for an unfollow of the remembered user. Other failed
				// requests are ignored.
				if (event.req.isSubscribe.equals("del") && subscribeUser != null && event.req.uid == subscribeUser.uid) {

					if (event.rsp != null && event.rsp.needLogin()) {

						Intent intent = LoginController.getLoginIntent(getActivity());
						startActivityForResult(intent,RC_LOGIN);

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
				// The uid is read from subscribeUser when the menu is confirmed, which is the user
				// stored by onLongClick just before.
				ApiClient2.subscriberUser(subscribeUser.uid,"del");

				int uid = FansAndFollowersFragment.this.uid;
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
