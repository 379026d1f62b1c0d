/*
 * Video tab of the feed: a NewsVideoFragment with type 1 that stops its playing video whenever it
 * is hidden.
 */
package com.duowan;

public class VideoFragment extends NewsVideoFragment {

    public static VideoFragment newInstance(){
        return new VideoFragment();
    }

    @Override
    public int getType() {
        return 1;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            onStopVideo();
        }
    }

}
