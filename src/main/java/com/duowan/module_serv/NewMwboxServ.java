/*
 * Answers the host API's toMine request by starting MineActivity from the given context.
 */
package com.duowan.module_serv;

import android.content.Context;

import com.duowan.MineActivity;
import com.duowan.bbs.HostApi;

public class NewMwboxServ implements HostApi.IHostApi {

    @Override
    public void toMine(Context context) {
        MineActivity.start(context);
    }

}
