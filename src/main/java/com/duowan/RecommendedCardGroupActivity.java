/*
 * Shows the recommended decks under a title taken from the mine_card_group string. Its back arrow
 * calls finish directly instead of onBackPressed.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Hosts the recommended decks (RecommendedCardGroupFragment), opened from the mine page.
 */
public class RecommendedCardGroupActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecommendedCardGroupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_container);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mine_card_group);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // savedInstanceState is non-null after recreation, when the manager has already restored
        // the fragment, so adding it then would create a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, RecommendedCardGroupFragment.newInstance())
                    .commit();
        }
    }
}
