/*
 * Hosts a single CardFragment below a back button that calls onBackPressed.
 */
package com.duowan;

import android.os.Bundle;
import android.view.View;

public class CardActivity extends BaseFragmentActivity {

    private CardFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After a configuration change the fragment manager has already re-added the fragment, so
        // it is looked up by its container id; adding a new one here would stack a second copy.
        if (savedInstanceState != null) {
            // 旋转屏幕时会走这个
            mFragment = (CardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        } else {
            // 第一次进来
            mFragment = CardFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, mFragment)
                    .commit();

        }
    }
}
