/*
 * Is started with a uid and a signature as extras and, on first creation only, adds an
 * EditUserInfoFragment over the whole content area with those extras as its arguments.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts EditUserInfoFragment, which brings its own title bar. The extras (uid, signature) become
 * the fragment's arguments.
 */
public class EditUserInfoActivity extends BaseFragmentActivity {

    public static void start(Context context, int uid, String signature) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("signature", signature);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is skipped after recreation, when the fragment manager restores the fragment with
        // its arguments.
        if (savedInstanceState == null) {
            EditUserInfoFragment fragment = EditUserInfoFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
