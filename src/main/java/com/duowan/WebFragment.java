/*
 * Builds its WebView in code rather than from a layout, enables JavaScript, and loads the URL that
 * newInstance stored in the arguments.
 */
package com.duowan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A tab showing one web page; links open in the same view.
 */
public class WebFragment extends BaseFragment {

    private static final String URL = "url";

    public static WebFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new WebView is made on each onCreateView, so the page loads again whenever the view is
        // recreated, for example when the fragment returns from the back stack.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(URL));
        return webView;
    }
}
