/*
 * Carries the URL and title as intent extras under package-prefixed keys; onCreate shows the title
 * in the bar and hands the URL to a WebFragment.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.WebFragment;
import com.duowan.bbs.R;

/**
 * A web page (WebFragment) under a title bar; the title may be null.
 */
public class WebActivity extends BaseStatFragmentActivity {
    /**
     * Package-private keys that start uses to build the intent, so other classes in this package
     * can build the same intent.
     */
    static final String URL = "com.duowan.bbs.URL";
    static final String TITLE = "com.duowan.bbs.TITLE";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_container);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(TITLE));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Added only on first creation; after recreation the fragment manager restores the
        // existing WebFragment instead of adding another on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, WebFragment.newInstance(getIntent().getStringExtra(URL)))
                    .commit();
        }
    }
}
