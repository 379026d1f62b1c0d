/*
 * Is started with a forum id in its intent and, on first creation only, adds an AttentionFragment
 * for that id over the whole content area.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts AttentionFragment: one forum's threads.
 */
public class AttentionActivity extends BaseFragmentActivity {

    private static final String FID = "fid";

    public static void start(Context context, int fid) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra(FID, fid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AttentionFragment.newInstance(getIntent().getIntExtra(FID, 0))).commit();
        }
    }
}
