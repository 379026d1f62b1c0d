/*
 * Builds a player fragment whose arguments hold either an appId and vid pair or a single url,
 * under those key names, and whose view puts the player view from getPlayerView into a
 * LinearLayout of the fragment layout.
 */
package com.duowan.vhuya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PlayerFragment extends BasePlayerFragment
{
    public static PlayerFragment newInstance(String appId, String vid)
    {
        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        bundle.putString("vid", vid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PlayerFragment newInstance(String url)
    {
        PlayerFragment fragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vhuya_fragment_player, container, false);
        LinearLayout containerView = (LinearLayout) view.findViewById(R.id.vhuya_ll_container);
        // Height 0 with weight 1.0 gives the player the leftover height when the container lays
        // out vertically.
        containerView.addView(getPlayerView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        return view;
    }
}
