/*
 * Wraps a platform ProgressDialog in a support DialogFragment with a fixed waiting message, shown
 * under one fragment tag and dismissed without a state check.
 */
package com.duowan.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Non-dismissable-by-touch progress dialog shown while a request is out.
 * com.duowan.bbs.activity.ProgressDialogFragment is the same dialog under the forum's name.
 */
public class LoginProgressDialogFragment extends DialogFragment {

    private static final String TAG = "progress_dialog";

    public static LoginProgressDialogFragment newInstance() {
        return new LoginProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("请稍候...");
        // Only outside touches are blocked; the dialog stays cancelable, so the back key can still
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void showDialog(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    public void dismissDialog() {
        // Unlike dismiss, this does not throw when called after the activity has saved its state.
        dismissAllowingStateLoss();
    }
}
