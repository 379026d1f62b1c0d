package com.duowan;

/**
 * A NewsVideoFragment that differs only by reporting type 2.
 */
public class NewsFragment extends NewsVideoFragment {

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public int getType() {
        return 2;
    }
}
