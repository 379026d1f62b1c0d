/*
 * Opens the URL passed to start in a JavaScript-enabled WebView under the given title. Each
 * navigation the page triggers is checked with LoginController.isWebOperationFinished, and a match
 * closes the screen instead of loading. Back steps through the WebView's history before leaving.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Web pages of the account service (register, forgot password) and other pages opened in-app.
 * The WebView shares the cookie store LoginController syncs the session into. The screen closes
 * once the page navigates to the address LoginController.isWebOperationFinished recognises.
 */
public class LoginWebActivity extends LoginBaseActivity {

    /**
     * Extra keys shared by start and onCreate, prefixed with the package so they do not clash with
     * other extras.
     */
    private static final String URL = "com.duowan.login.URL";
    private static final String TITLE = "com.duowan.login.TITLE";

    private WebView webView;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, LoginWebActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web);

        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(TITLE));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the finishing address. False lets
                // this WebView load the link itself rather than handing it to another app.
                if (LoginController.isWebOperationFinished(url)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(URL));
    }

    @Override
    public void onBackPressed() {
        // The system back key and the title bar's back icon both come here, so either one walks
        // back through pages before closing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
