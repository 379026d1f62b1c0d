/*
 * Shows the logged-in user's favourited threads as a paged list and lets the user remove one. A
 * tap opens the thread, and a long press opens a delete popup whose confirm sends an unfavour
 * request behind a progress dialog. Both list loads and favour results come back as events handled
 * on the main thread: list data goes to the base class's onDataLoaded, while a favour result
 * reloads the list, removes the touched row or reports the failure. The touched row's position and
 * item are kept in fields shared by the click handlers, the popup callback and the
 * FavorThreadEvent handler.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseRecyclerViewAdapter;
import com.duowan.bbs.adapter.UserCollectionAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetMyCollectionsEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.login.LoginController;

import java.util.ArrayList;

public class UserCollectionsFragment extends BaseRecyclerViewFragment {

    private static final int RC_LOGIN = 1;

    /**
     * Item last tapped or long-pressed; the popup callback reads its tid, and the FavorThreadEvent
     * handler compares tids against it to tell whether a result belongs to this screen's own
     * delete.
     */
    private GetUserCollectionsVar.CollectionItem collectionItem;
    /**
     * Adapter position of that item, passed to removeData once the unfavour succeeds.
     */
    private int position;
    /**
     * Set from perpage on each successful load and returned by getPageSize; stays 0 until the
     * first success.
     */
    private int pageSize;
    /**
     * Progress dialog shown while an unfavour request is pending; a new one replaces this
     * reference on each confirm.
     */
    private ProgressDialogFragment dialogFragment;

    public UserCollectionsFragment() {
    }

    public static UserCollectionsFragment newInstance() {
        return new UserCollectionsFragment();
    }

    @Override
    public BaseRecyclerViewAdapter getAdapter() {
        return new UserCollectionAdapter(getActivity(), new UserCollectionAdapter.OnCollectionClickListener() {
            @Override
            public void onClick(int position, GetUserCollectionsVar.CollectionItem collectionItem) {
                // Recorded even on a plain tap, so a later favour event for the same tid can still
                // be matched.
                UserCollectionsFragment.this.position = position;
                UserCollectionsFragment.this.collectionItem = collectionItem;
                ThreadActivity.start(getActivity(), collectionItem.tid);
            }

            @Override
            public void onLongClick(int position, GetUserCollectionsVar.CollectionItem collectionItem) {
                // Must be stored before onDelete, because the popup's confirm callback sends
                // collectionItem.tid.
                UserCollectionsFragment.this.position = position;
                UserCollectionsFragment.this.collectionItem = collectionItem;
                onDelete();
            }
        });
    }

    @Override
    public void loadData(int pageIndex, boolean readCache) {
        // Only issues the request; the list arrives through
        // onEventMainThread(GetMyCollectionsEvent).
        ApiClient2.getUserCollectionList(0, pageIndex, readCache);
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void onEventMainThread(GetMyCollectionsEvent event) {
        // The event can arrive after the fragment has left its activity, when there is nothing to
        // update.
        if (getActivity() == null) {
            return;
        }
        // On failure the list stays null and is passed along with the false success flag.
        ArrayList<GetUserCollectionsVar.CollectionItem> list = null;
        if (event.isSuccess()) {
            list = event.rsp.Variables.list;
            pageSize = event.rsp.Variables.perpage;
        }
        // The rsp null check covers failures that produced no response at all.
        onDataLoaded(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, 1);
    }

    public void onEventMainThread(FavorThreadEvent event) {
        // Dismissed before the activity check so the dialog is closed even when the rest of the
        // handler is skipped.
        if (dialogFragment != null) {
            dialogFragment.dismissDialog();
        }
        if (getActivity() == null) {
            return;
        }
        if (event.isSuccess()) {
            // A successful favour adds a thread, so the list reloads from page 0 without the cache
            // to show it.
            if (event.req.favor) {
                loadData(0, false);
            } else if (collectionItem != null && event.req.tid == collectionItem.tid) {
                removeData(position);
            }
        } else {
            // Failures are reported only for an unfavour of the item this screen acted on.
            if (!event.req.favor && collectionItem != null && event.req.tid == collectionItem.tid) {
                // Checked in order: a login requirement opens the login screen, else the server's
                // message is toasted, else a thrown error gives a fixed toast; with none of these
                // nothing is shown.
                if (event.rsp != null && event.rsp.needLogin()) {
                    Intent intent = LoginController.getLoginIntent(getActivity());
                    startActivityForResult(intent, RC_LOGIN);
                } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    AppToast.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else if (event.e != null) {
                    AppToast.makeText(getActivity(), "取消收藏失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onDelete() {
        // Popup labelled with the cancel-favour string; its dismiss listener does nothing.
        DeletePopupMenu deletePopupMenu = new DeletePopupMenu(getActivity(),
                getString(R.string.cancel_favour),
                new DeletePopupMenu.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        dialogFragment = ProgressDialogFragment.newInstance();
                        dialogFragment.showDialog(getActivity());
                        // false asks the server to unfavour the thread.
                        ApiClient2.favorThread(collectionItem.tid, false);
                    }
                },
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        deletePopupMenu.show();
    }
}
