package com.duowan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.VideoModel;
import com.duowan.api.event.SearchEvent;

/**
 * Searches news (type 0) or videos (type 1) by a keyword typed in, picked (selectKeyword) or, with
 * the field empty, the first hot keyword (setHotKeyword).
 */
public class SearchActivity extends BaseFragmentActivity {
    private static final String TYPE = "type";
    private static final String KEYWORD = "keyword";

    private int mType;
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
        mType = getIntent().getIntExtra(TYPE, 0);
        mKeywordView = (EditText) findViewById(R.id.search_keyword);
        mKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return actionId == EditorInfo.IME_ACTION_SEARCH;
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
    }

    public void setHotKeyword(String keyword) {
        mHotKeyword = keyword;
        mKeywordView.setHint(keyword);
    }

    public void selectKeyword(String keyword) {
        mKeywordView.setText(keyword);
        mKeywordView.setSelection(mKeywordView.length());
        search();
    }

    private void search() {
        String keyword = mKeywordView.getText().toString().trim();
        if (keyword.isEmpty()) {
            keyword = mHotKeyword;
        }
        if (!TextUtils.isEmpty(keyword)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ResultFragment.newInstance(mType, keyword))
                    .commit();
        }
    }

    /**
     * The paged results of one search; a tap opens the news or video as the lists do.
     */
    public static class ResultFragment extends RecyclerViewFragment {
        private int mType;
        private String mKeyword;

        public static ResultFragment newInstance(int type, String keyword) {
            Bundle args = new Bundle();
            args.putInt(TYPE, type);
            args.putString(KEYWORD, keyword);
            ResultFragment fragment = new ResultFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mType = getArguments().getInt(TYPE);
            mKeyword = getArguments().getString(KEYWORD);
        }

        @Override
        public RecyclerViewAdapter getAdapter() {
            return new RecyclerViewAdapter<Object, ResultViewHolder>(R.layout.item_view_search_result, ResultViewHolder.class) {
                @Override
                public void populateViewHolder(ResultViewHolder viewHolder, Object model, int position) {
                    if (model instanceof NewsModel) {
                        viewHolder.mVideoItemView.setVisibility(View.GONE);
                        viewHolder.mNewsItemView.setData(getActivity(), (NewsModel) model, false);
                    } else {
                        viewHolder.mNewsItemView.setVisibility(View.GONE);
                        viewHolder.mVideoItemView.setData((VideoModel) model);
                    }
                }
            };
        }

        @Override
        public void loadData(int pageIndex, boolean isFirstLoad) {
            ApiClient.search(mType, mKeyword, pageIndex);
        }

        public void onEventMainThread(SearchEvent event) {
            if (getActivity() == null || event.req.type != mType || !event.req.keyword.equals(mKeyword)) return;

            if (event.isSuccess()) {
                onDataLoaded(true, mType == 1 ? event.rsp.data.videos : event.rsp.data.news,
                        event.rsp.data.hasMore == 1, event.req.pageIndex, event.rsp.data.nextPage);
            } else {
                onDataLoaded(false, null, false, event.req.pageIndex, 1);
            }
        }
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        NewsItemView mNewsItemView;
        VideoItemView mVideoItemView;

        public ResultViewHolder(View itemView) {
            super(itemView);
            mNewsItemView = (NewsItemView) itemView.findViewById(R.id.news_item_view);
            mVideoItemView = (VideoItemView) itemView.findViewById(R.id.video_item_view);
        }
    }
}
