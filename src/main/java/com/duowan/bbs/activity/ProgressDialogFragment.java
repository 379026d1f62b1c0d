package com.duowan.bbs.activity;

import com.duowan.login.LoginProgressDialogFragment;

/**
 * The forum's name for the login progress dialog.
 */
public class ProgressDialogFragment extends LoginProgressDialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }
}
