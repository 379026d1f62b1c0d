/*
 * Shows an article's images full screen: it requests the gallery detail and, once a non-empty list
 * arrives, builds a ViewPager with one page fragment per image, then requests comment info for the
 * footer count. A page change updates mPosition, the page counter, title and intro, and tapping an
 * image toggles the description with its shadow layer. Footer buttons close the screen, share the
 * current image's title and intro, or open the comment list. Results arrive through EventBus,
 * registered in onCreate and unregistered in onDestroy.
 */
package com.duowan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.duowan.api.ApiClient;
import com.duowan.api.comm.CommentInfo;
import com.duowan.api.event.GetCommentInfoEvent;
import com.duowan.api.event.GetGalleryDetailEvent;
import com.duowan.bbs.activity.ImageGalleryPageFragment;

import de.greenrobot.event.EventBus;

import duowan.com.sharesdk.ShareActivity;

import java.util.ArrayList;

public class GalleryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String mArticleId, mArticleUrl;
    private ArrayList<GetGalleryDetailEvent.Gallery> mGalleries;
    private View mDescView;
    private View mLayerView;
    private int mPosition;
    private TextView mTitleView;
    private TextView mIntroView;
    private TextView mPageView;
    private ViewPager mViewPager;
    private CommentInfo mCommentInfo;
    private View mBarLayout;
    private TextView mCommentPost;

    /**
     * Both extras are read back in onCreate under the same keys.
     */
    public static void start(Context context, String articleId, String url) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("article_id", articleId);
        intent.putExtra("article_url", url);
        context.startActivity(intent);
    }

    @Override
    public int getStatusBarBgRes() {
        return R.color.black;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the gallery request below, so its result event can reach this
        // activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_gallery);

        if (!getIntent().hasExtra("article_id")) {
            finish();
        }

        mArticleId = getIntent().getStringExtra("article_id");
        mArticleUrl = getIntent().getStringExtra("article_url");
        mViewPager = (ViewPager) findViewById(R.id.image_gallery_view_pager);
        // Keeps mPosition equal to the selected page, which updateView and sharing read.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                updateView();
            }
        });

        mDescView = findViewById(R.id.desc_view);
        mLayerView = findViewById(R.id.layer_view);
        // Gradient from a partly opaque black at the bottom to transparent at the top, behind the
        // description text.
        mLayerView.setBackground(createShadowLayer(Color.parseColor("#bb000000"), Color.parseColor("#00000000")));
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mIntroView = (TextView) findViewById(R.id.tv_intro);
        mPageView = (TextView) findViewById(R.id.tv_page);

        mBarLayout = findViewById(R.id.news_comment_footer_fl);

        findViewById(R.id.news_comment_back).setOnClickListener(this);
        findViewById(R.id.news_comment_share).setOnClickListener(this);
        findViewById(R.id.news_comment_edit).setOnClickListener(this);

        mCommentPost = (TextView) findViewById(R.id.news_comment_total);
        mCommentPost.setOnClickListener(this);

        ApiClient.getGalleryDetail(mArticleId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates one page fragment per gallery entry on demand, each with the shared tap listener.
     */
    class ImageGalleryAdapter extends FragmentStatePagerAdapter {

        public ImageGalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageGalleryPageFragment fragment = ImageGalleryPageFragment.newInstance(position, mGalleries.get(position).source);
            fragment.setOnClickListener(listener);
            return fragment;
        }

        @Override
        public int getCount() {
            return mGalleries.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_comment_back:
                finish();
                break;
            case R.id.news_comment_share:
                // Shares the entry at mPosition, so it needs mGalleries to have been loaded.
                ShareActivity.start(this, mGalleries.get(mPosition).title, mGalleries.get(mPosition).add_intro, mArticleUrl, null);
                break;
            case R.id.news_comment_edit:
            // Both the edit button and the count open the comment list for this article.
            case R.id.news_comment_total:
                CommentListActivity.start(GalleryActivity.this, mArticleId, mArticleUrl);
                break;
            default:
                break;
        }
    }

    /**
     * The description and its shadow layer are always shown or hidden together.
     */
    private ImageGalleryPageFragment.OnClickListener listener = new ImageGalleryPageFragment.OnClickListener() {
        @Override
        public void onClick() {
            if (mDescView.getVisibility() == View.VISIBLE) {
                mDescView.setVisibility(View.GONE);
                mLayerView.setVisibility(View.GONE);
            } else {
                mDescView.setVisibility(View.VISIBLE);
                mLayerView.setVisibility(View.VISIBLE);
            }
        }
    };

    public void onEventMainThread(GetGalleryDetailEvent event) {
        // An empty gallery has no page to show.
        if (event.isSuccess() && !event.rsp.data.isEmpty()) {
            mGalleries = event.rsp.data;
            mViewPager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager()));
            updateView();

            ApiClient.getCommentInfo(mArticleId, mArticleUrl);
        }
    }

    public void onEventMainThread(GetCommentInfoEvent event) {
        // The bar appears only on success and is hidden on failure.
        if (event.isSuccess()) {
            mBarLayout.setVisibility(View.VISIBLE);
            mCommentInfo = event.rsp.data;
            updateCommentCount();
        } else {
            mBarLayout.setVisibility(View.GONE);
        }
    }

    private Drawable createShadowLayer(int start, int end) {
        // BOTTOM_TOP places the start color at the bottom and the end color at the top.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{start, end});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }

    private void updateCommentCount() {
        mCommentPost.setText(String.valueOf(mCommentInfo.total_num));
    }

    private void updateView() {
        // The counter is 1-based and shown only for more than one image. Example: position 0 of 5
        // shows "1/5".
        if (mGalleries.size() > 1) {
            mPageView.setText(String.format("%d/%d", mPosition + 1, mGalleries.size()));
            mPageView.setVisibility(View.VISIBLE);
        } else {
            mPageView.setVisibility(View.GONE);
        }

        mTitleView.setText(mGalleries.get(mPosition).title);
        mIntroView.setText(mGalleries.get(mPosition).add_intro);
    }
}
