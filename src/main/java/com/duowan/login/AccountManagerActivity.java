/*
 * Lists saved login accounts and lets the user switch to, delete, add or log out of them. In view
 * mode the current user is marked, and a tap on another account opens a full-screen confirm popup.
 * In edit mode rows show check marks and the edit button turns into delete. Both modes share
 * selectedIds, which updateView redraws from on every change; outside editing and the popup, it is
 * reset to hold just the logged-in user. Login changes published over EventBus reload the list
 * while the screen is started. A login started after logout or after deleting the current user
 * closes this screen whatever it returns, while an add-account result closes it only when it
 * carries a logged-in user.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.common.StringUtils;
import com.duowan.login.internal.LoginUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class AccountManagerActivity extends LoginBaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    /**
     * Results for this code are passed straight back to the caller and close the screen.
     */
    private static final int RC_LOGIN = 1;

    /**
     * Results for this code close the screen only when they carry a logged-in user.
     */
    private static final int RC_ADD_ACCOUNT = 2;

    private TextView editTextView;

    private View logoutAccountView;

    private View addAccountView;

    /**
     * True in delete mode, where rows show check marks, adding and logout are hidden and the edit
     * button reads delete.
     */
    private boolean isEditing;

    private ArrayList<LoginUser> accountList;

    /**
     * Marked user ids: in view mode it holds the logged-in user or the popup's switch target, and
     * in edit mode it holds the accounts picked for deletion.
     */
    private HashSet<Integer> selectedIds = new HashSet<>();

    private LinearLayout accountLayout;

    private View popupView;

    private PopupWindow popupWindow;

    private LayoutInflater inflater;

    public static Intent getAccountManagerIntent(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);

        inflater = LayoutInflater.from(this);

        editTextView = (TextView) findViewById(R.id.tv_edit);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);

        addAccountView = findViewById(R.id.rl_account_add);
        addAccountView.setOnClickListener(this);

        logoutAccountView = findViewById(R.id.ll_logout);
        logoutAccountView.setOnClickListener(this);

        findViewById(R.id.ll_logout).setOnClickListener(this);

        accountLayout = (LinearLayout) findViewById(R.id.ll_account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever the login screen returns is handed on unchanged, including its result code.
        if (requestCode == RC_LOGIN) {
            setResult(resultCode, data);
            finish();
        }

        if (requestCode == RC_ADD_ACCOUNT) {
            // Without a logged-in user in the result, the screen stays open.
            LoginUser user = LoginUtils.getLoginResultFromIntent(data);
            if (user != null && user.isLogin()) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so login changes made while stopped are
        // picked up by the reload below instead.
        EventBus.getDefault().register(this);
        accountList = LoginController.getInstance().loadAccountList();

        // The selection is reset only when no edit or switch choice is in progress, so returning
        // to the screen keeps those choices intact.
        if (!isEditing && (popupWindow == null || !popupWindow.isShowing())) {
            selectedIds.clear();
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
        }
        updateView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread when the login user changes. The event's user becomes
     * the mark unless editing or the popup is open.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        accountList = LoginController.getInstance().loadAccountList();
        if (!isEditing && (popupWindow == null || !popupWindow.isShowing())) {
            selectedIds.clear();
            selectedIds.add(event.loginUser.getUserId());
        }
        updateView();
    }

    /**
     * Rebuilds every row from scratch on each call, so every state change goes through here.
     * Logout is shown only outside edit mode and when someone is logged in.
     */
    private void updateView() {
        editTextView.setText(getString(isEditing ? R.string.account_manager_delete : R.string.account_manager_edit));
        addAccountView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        logoutAccountView.setVisibility(!isEditing && LoginStatus.getLoginUser().isLogin() ? View.VISIBLE : View.GONE);
        accountLayout.removeAllViews();

        int count = accountList != null ? accountList.size() : 0;
        for (int i = 0; i < count; i++) {
            bindAccountView(accountList.get(i), accountLayout, i, count);
        }
    }

    private void bindAccountView(LoginUser user, ViewGroup parent, int position, int count) {
        View view = inflater.inflate(R.layout.account_manager_item_view, parent, false);

        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        icon.setImageURI(Uri.parse(StringUtils.getAvatarUrl(user.getUserId(), "middle")));

        TextView nickname = (TextView) view.findViewById(R.id.tv_nickname);
        nickname.setText(user.getUserName());

        ImageView editImageView = (ImageView) view.findViewById(R.id.iv_edit);
        editImageView.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        // In edit mode the check mark is selected for ids in selectedIds; view mode shows the
        // current-user mark instead.
        editImageView.setSelected(isEditing && selectedIds.contains(user.getUserId()));

        View currentView = view.findViewById(R.id.iv_current);
        currentView.setVisibility(!isEditing ? View.VISIBLE : View.GONE);
        currentView.setSelected(!isEditing && selectedIds.contains(user.getUserId()));

        // In edit mode the last row drops its divider; for example, with 3 accounts the row at
        // position 2 hides it.
        view.findViewById(R.id.divider).setVisibility(isEditing && position == count - 1 ? View.GONE : View.VISIBLE);

        // The tag carries the user to onClick, which reads it for row taps.
        view.setTag(user);
        view.setOnClickListener(this);

        parent.addView(view);
    }

    /**
     * The popup is built on the first call and then reused, so later calls only show or dismiss
     * it.
     */
    private void toggleSwitchAccountPopup() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            popupView = inflater.inflate(R.layout.popup_switch_account, null, false);

            popupView.setOnClickListener(this);
            popupView.findViewById(R.id.tv_confirm).setOnClickListener(this);
            popupView.findViewById(R.id.tv_cancel).setOnClickListener(this);

            // The popup and its dimmed background cover the whole window.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

            // Dismissal by any route, including an outside touch, resets the selection through
            // onDismiss.
            popupWindow.setOnDismissListener(this);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.login_popup_bg)));

            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving edit mode drops the picked ids and marks the logged-in user again, without
        // deleting anything.
        if (isEditing) {
            isEditing = false;
            selectedIds.clear();
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
            updateView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.iv_back) {

            onBackPressed();

        } else if (viewId == R.id.tv_edit) {

            if (isEditing) {
                // Deleting the current user logs out and starts login with RC_LOGIN.
                // Whatever that login returns therefore closes this screen.
                if (selectedIds.size() > 0) {
                    // The list is reloaded right after deleting so that updateView below draws
                    // without the removed accounts.
                    LoginController.getInstance().deleteFromAccountList(selectedIds);
                    accountList = LoginController.getInstance().loadAccountList();

                    if (selectedIds.contains(LoginStatus.getLoginUser().getUserId())) {
                        LoginController.getInstance().logout();
                        startActivityForResult(LoginController.getLoginIntent(this), RC_LOGIN);
                    }
                }
                // An empty selection also reaches here and just leaves edit mode.
                isEditing = false;
                selectedIds.clear();
                selectedIds.add(LoginStatus.getLoginUser().getUserId());
                updateView();
            } else {
                isEditing = true;
                // Edit mode starts with nothing picked.
                selectedIds.clear();
                updateView();
            }

        } else if (viewId == R.id.ll_account_item) {

            int userId = ((LoginUser) v.getTag()).getUserId();
            if (isEditing) {
                // Set.add returns false for an id already present, so a second tap unpicks it.
                if (!selectedIds.add(userId)) selectedIds.remove(userId);
                updateView();
            } else if (userId != LoginStatus.getLoginUser().getUserId()) {
                selectedIds.clear();
                selectedIds.add(userId);
                updateView();
                toggleSwitchAccountPopup();
            }

        } else if (viewId == R.id.rl_account_add) {

            startActivityForResult(LoginController.getLoginIntent(this), RC_ADD_ACCOUNT);
        } else if (viewId == R.id.ll_logout) {

            LoginController.getInstance().logout();
            startActivityForResult(LoginController.getLoginIntent(this), RC_LOGIN);

        } else if (viewId == R.id.tv_confirm) {
            // Switching needs exactly one marked id, and that id must be found in accountList;
            // otherwise the tap just closes the popup.
            if (selectedIds.size() == 1) {
                int userId = selectedIds.iterator().next();
                if (accountList != null) {
                    for (int i = 0; i < accountList.size(); i++) {
                        LoginUser user = accountList.get(i);
                        if (user.getUserId() == userId) {
                            LoginController.getInstance().login(user);
                            // Edit mode is off here, so this leaves the screen; the toggle below
                            // then dismisses the popup.
                            onBackPressed();
                            break;
                        }
                    }
                }
            }
            toggleSwitchAccountPopup();
        } else if (viewId == R.id.fl_popup || viewId == R.id.tv_cancel) {

            toggleSwitchAccountPopup();
        }
    }

    @Override
    public void onDismiss() {
        // A dismissed switch popup drops the target and marks the logged-in user again, while
        // edit-mode picks are kept.
        if (!isEditing) {
            selectedIds.clear();
            selectedIds.add(LoginStatus.getLoginUser().getUserId());
            updateView();
        }
    }
}
