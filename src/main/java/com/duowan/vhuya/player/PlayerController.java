/*
 * Ties a player view and a controller view together through a shared controller. Each of the three
 * player view types has two constructors. The short one picks a LandscapeControllerView for
 * Configuration.ORIENTATION_LANDSCAPE and a PortraitControllerView otherwise. The full one runs
 * the base constructor, then gives the controller view this controller and mPlayerListener, and
 * gives the player view this controller and mControllerViewListener, so each side can reach the
 * other; a null view is skipped.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.content.res.Configuration;

public class PlayerController extends BasePlayerController {

    public PlayerController(Context activity,VhuyaPlayerView playerView, int orientation) {
        // Any orientation other than landscape, undefined included, gets the portrait view.
        this(activity,playerView, orientation == Configuration.ORIENTATION_LANDSCAPE ? new LandscapeControllerView(activity) : new PortraitControllerView(activity), orientation);
    }
    
    public PlayerController(Context activity,PlayerView playerView, int orientation) {
        this(activity,playerView, orientation == Configuration.ORIENTATION_LANDSCAPE ? new LandscapeControllerView(activity) : new PortraitControllerView(activity), orientation);
    }
    
    public PlayerController(Context activity,MediaPlayerView playerView, int orientation) {
        this(activity,playerView, orientation == Configuration.ORIENTATION_LANDSCAPE ? new LandscapeControllerView(activity) : new PortraitControllerView(activity), orientation);
    }

    public PlayerController(Context activity,VhuyaPlayerView playerView, BaseControllerView controllerView, int orientation) {
        super(activity,playerView, controllerView, orientation);

        // mPlayerListener and mControllerViewListener are read only after the base constructor has
        // run.
        if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(mPlayerListener);
        }

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(mControllerViewListener);
        }

    }
    
    public PlayerController(Context activity,PlayerView playerView, BaseControllerView controllerView, int orientation) {
        super(activity,playerView, controllerView, orientation);

        if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(mPlayerListener);
        }

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(mControllerViewListener);
        }

    }
    
    public PlayerController(Context activity,MediaPlayerView playerView, BaseControllerView controllerView, int orientation) {
        super(activity,playerView, controllerView, orientation);

        if (controllerView != null) {
            controllerView.setPlayerController(this);
            controllerView.setPlayerListener(mPlayerListener);
        }

        if (playerView != null) {
            playerView.setPlayerController(this);
            playerView.setControllerViewListener(mControllerViewListener);
        }

    }

}
