/*
 * Hosts a PlayerFragment in a container. It is launched by one of two start helpers, which put
 * either appId and vid or a url into the intent. On first creation it builds the fragment from
 * those extras and adds it. After recreation it only looks up the fragment the fragment manager
 * restored, and it finishes when the intent carries no usable source.
 */
package com.duowan.vhuya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Both appId and vid are needed, because onCreate accepts that pair only when both extras are
     * present.
     */
    public static void start(Context context, String appId, String vid) {
        Intent intent = new Intent(context, FragmentActivity.class);
        intent.putExtra(BasePlayerFragment.EXTRA_APP_ID, appId);
        intent.putExtra(BasePlayerFragment.EXTRA_VID, vid);
        context.startActivity(intent);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FragmentActivity.class);
        intent.putExtra(BasePlayerFragment.EXTRA_URL, url);
        context.startActivity(intent);
    }

    private PlayerFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vhuya_fragment_activity);

        if (savedInstanceState != null) {
            // The fragment manager has already re-added the fragment on restore, so adding another
            // here would stack two players in the container.
            fragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.vhuya_fragment_container);
        } else if (getIntent().hasExtra(BasePlayerFragment.EXTRA_APP_ID)
                && getIntent().hasExtra(BasePlayerFragment.EXTRA_VID)) {
            // This pair is checked before the url, so an intent carrying all three extras plays by
            // appId and vid.
            String appId = getIntent().getStringExtra(BasePlayerFragment.EXTRA_APP_ID);
            String vid = getIntent().getStringExtra(BasePlayerFragment.EXTRA_VID);
            fragment = PlayerFragment.newInstance(appId, vid);
            getSupportFragmentManager().beginTransaction().add(R.id.vhuya_fragment_container, fragment)
                    .commit();
        } else if (getIntent().hasExtra(BasePlayerFragment.EXTRA_URL)) {
            String url = getIntent().getStringExtra(BasePlayerFragment.EXTRA_URL);
            fragment = PlayerFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(R.id.vhuya_fragment_container, fragment)
                    .commit();
        } else {
            // With no source extras, the activity closes without adding a fragment.
            finish();
        }
    }
}
