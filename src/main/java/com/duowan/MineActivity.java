package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The mine page on its own screen, as NewMwboxServ.toMine opens it.
 */
public class MineActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MineActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MineFragment.newInstance())
                    .commit();
        }
    }
}
