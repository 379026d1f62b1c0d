package com.duowan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.react.ReactActivity;

/**
 * The search page: a keyword bar over the React Native component "Search", started with the type
 * (0 news, 1 videos) as launch options. The page draws the hot keywords and the results; a keyword
 * typed in, picked (selectKeyword) or, with the field empty, the first hot keyword (setHotKeyword)
 * is handed to it with the type.
 */
public class SearchActivity extends ReactActivity {
    private static final String TYPE = "type";
    private static final String KEYWORD = "keyword";

    private String mHotKeyword;
    private EditText mKeywordView;

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mKeywordView = (EditText) findViewById(R.id.search_keyword);
        mKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key calls here on its down and its up: search once, on the down.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (enter ? event.getAction() == KeyEvent.ACTION_DOWN : actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return enter || actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, AppReactFragment.newInstance("Search", getIntent().getExtras()))
                    .commit();
        }
    }

    public void setHotKeyword(String keyword) {
        mHotKeyword = keyword;
        mKeywordView.setHint(keyword);
    }

    public void selectKeyword(String keyword) {
        mKeywordView.setText(keyword);
        search();
    }

    private void search() {
        String keyword = mKeywordView.getText().toString().trim();
        if (keyword.isEmpty()) {
            keyword = mHotKeyword;
        }
        if (!TextUtils.isEmpty(keyword)) {
            Bundle options = new Bundle(getIntent().getExtras());
            options.putString(KEYWORD, keyword);
            ((AppReactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onNewLaunchOptions(options);
        }
    }
}
