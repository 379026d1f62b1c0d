package com.duowan.vhuya.player;

import android.content.Context;

/**
 * The library's own player view name; it plays through PlayerView's player.
 */
public class VhuyaPlayerView extends PlayerView {

    public VhuyaPlayerView(Context context) {
        super(context);
    }
}
