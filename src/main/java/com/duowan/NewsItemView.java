/*
 * Renders one news row as a vertical LinearLayout that inflates its own layout and then picks a
 * picture arrangement for each item. The constructor inflates item_view_news, derives two cover
 * heights from the screen width and looks up the child views once. setData must then be called for
 * each item; it sets the visibility of every optional view on every path, so a reused row keeps
 * nothing from the item shown before. The showType string chooses a big cover with digest, a row
 * of up to three covers, a small side cover, or no picture, and changeLayout adjusts the
 * properties row's right padding to match.
 */
package com.duowan;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.comm.NewsModel;
import com.duowan.api.comm.UrlModel;
import com.duowan.bbs.util.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class NewsItemView extends LinearLayout {

    private TextView mTitleView;
    private TextView mNicknameView;
    private TextView mDigestView;
    private TextView mLabelView;
    private TextView mCommentCountView;
    private SimpleDraweeView mAvatarView;
    private SimpleDraweeView mCoverView;
    private SimpleDraweeView mBigCoverView;
    private SimpleDraweeView mCoverView1;
    private SimpleDraweeView mCoverView2;
    private SimpleDraweeView mCoverView3;
    private View mPropsView;
    private View mCoversView;
    private View mDividerView;

    /**
     * Pixel height for the big cover, computed once here and written into its layout params on
     * each bind that uses it.
     */
    private int mBigCoverHeight;
    /**
     * Pixel height shared by the three row covers. On a 1080 px screen at density 3, (1080 - 180)
     * / 3 = 300, then 300 * 112 / 200 = 168; the division by 3 truncates before the ratio is
     * applied.
     */
    private int mCoverHeight;

    /**
     * Both shorter constructors end in the three-argument one, so all setup happens there.
     */
    public NewsItemView(Context context) {
        this(context, null);
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.item_selector);
        // Attaching to this view makes the layout's children its own children, which initView's
        // findViewById calls depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_news, this, true);

        //about 16:9, padding left 15, right 15 => 660, 372
        int width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getContext(), 30);
        // On a 1080 px screen at density 3, 30dp is 90 px, so the width is 990 and the height is
        // 990 * 372 / 660 = 558; multiplying before dividing keeps the integer result exact here.
        mBigCoverHeight = width * 372 / 660;

        //three covers in a row, 60dp of horizontal spacing, 200:112 ratio
        mCoverHeight = ((getResources().getDisplayMetrics().widthPixels)
                - DensityUtil.dip2px(getContext(), 60)) / 3 * 112 / 200;

        // Must run after the inflate above, since it looks up views that the inflate created.
        initView();
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.news_info_title);
        mPropsView = findViewById(R.id.rl_news_props);
        mAvatarView = (SimpleDraweeView) findViewById(R.id.news_author_avatar);
        mNicknameView = (TextView) findViewById(R.id.news_info_nickname);
        mLabelView = (TextView) findViewById(R.id.news_info_label);
        mCommentCountView = (TextView) findViewById(R.id.news_info_comment_count);
        mCoverView = (SimpleDraweeView) findViewById(R.id.news_info_cover);
        mBigCoverView = (SimpleDraweeView)findViewById(R.id.news_info_big_cover);
        mDigestView = (TextView)findViewById(R.id.news_info_digest);
        mCoversView = findViewById(R.id.ll_covers);
        mCoverView1 = (SimpleDraweeView)findViewById(R.id.news_info_cover1);
        mCoverView2 = (SimpleDraweeView)findViewById(R.id.news_info_cover2);
        mCoverView3 = (SimpleDraweeView)findViewById(R.id.news_info_cover3);
        mDividerView = findViewById(R.id.divider_view);
    }

    /**
     * A null article hides the whole row and leaves every child as it was; otherwise the row is
     * shown and every optional view, the click target and the divider are set again.
     */
    public void setData(final FragmentActivity activity, final NewsModel article, boolean showDivider) {
        if (article == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        mTitleView.setText(article.title);
        if (TextUtils.isEmpty(article.author)) {
            mNicknameView.setText(R.string.default_news_author);
        } else {
            mNicknameView.setText(article.author);
        }
        // With no avatar object an empty URI is set, so the image view does not keep the previous
        // item's avatar URI.
        if (article.author_avatar!=null) {
            mAvatarView.setImageURI(article.author_avatar.small_avatar);
        } else {
            mAvatarView.setImageURI("");
        }
        mCommentCountView.setText(article.comment);
        // The label is shown only for a non-empty tagType and hidden otherwise.
        if (!TextUtils.isEmpty(article.tagType)) {
            mLabelView.setVisibility(VISIBLE);
            mLabelView.setText(article.tagType);
        } else {
            mLabelView.setVisibility(GONE);
        }

        // Empty and unrecognised showType values take the same path: the text-only layout with no
        // cover, digest or cover row.
        String showType = article.showType;
        if (TextUtils.isEmpty(showType)) {
            changeLayout(false);
            mCoverView.setVisibility(GONE);
            mBigCoverView.setVisibility(GONE);
            mDigestView.setVisibility(GONE);
            mCoversView.setVisibility(GONE);
        } else {
            if (showType.equals("\u4e13\u9898")) {
                // topic: one big cover with a digest
                changeLayout(false);
                mCoverView.setVisibility(GONE);
                mCoversView.setVisibility(GONE);

                // The height is written on every bind because the size comes from mBigCoverHeight,
                // not from the layout file; the cast requires the cover's parent to be a
                // LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LayoutParams)mBigCoverView.getLayoutParams();
                layoutParams.height = mBigCoverHeight;
                mBigCoverView.setLayoutParams(layoutParams);

                if(!TextUtils.isEmpty(article.pictureUrl)) {
                    mBigCoverView.setVisibility(VISIBLE);
                    mBigCoverView.setImageURI(article.pictureUrl);
                } else {
                    mBigCoverView.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(article.digest)) {
                    mDigestView.setVisibility(VISIBLE);
                    mDigestView.setText(article.digest);
                } else {
                    mDigestView.setVisibility(GONE);
                }
            } else if (showType.equals("\u56fe\u96c6")) {
                // atlas: up to three covers in a row
                changeLayout(false);
                mCoverView.setVisibility(GONE);
                mBigCoverView.setVisibility(GONE);
                mDigestView.setVisibility(GONE);

                // The params object taken from the first cover is given to all three, so they
                // share its height and every other field of those params.
                final LinearLayout.LayoutParams layoutParams = (LayoutParams)mCoverView1.getLayoutParams();
                layoutParams.height = mCoverHeight;
                mCoverView1.setLayoutParams(layoutParams);
                mCoverView2.setLayoutParams(layoutParams);
                mCoverView3.setLayoutParams(layoutParams);
                // An empty or missing list hides the row. One, two, or three or more URLs show
                // that many covers, extra entries being ignored, and unused covers become
                // INVISIBLE so they keep their space. An empty URL among those used falls to the
                // last branch and hides the row; for example, a list of two whose second entry is
                // empty is not shown at all.
                if (article.atlas == null || article.atlas.size()<=0) {
                    mCoversView.setVisibility(GONE);
                } else if (article.atlas.size() == 1 && !TextUtils.isEmpty(article.atlas.get(0))) {
                    mCoversView.setVisibility(VISIBLE);
                    mCoverView1.setVisibility(VISIBLE);
                    mCoverView2.setVisibility(View.INVISIBLE);
                    mCoverView3.setVisibility(View.INVISIBLE);
                    mCoverView1.setImageURI(article.atlas.get(0));
                } else if (article.atlas.size() == 2 && !TextUtils.isEmpty(article.atlas.get(0)) &&
                           !TextUtils.isEmpty(article.atlas.get(1))) {
                    mCoversView.setVisibility(VISIBLE);
                    mCoverView1.setVisibility(VISIBLE);
                    mCoverView2.setVisibility(VISIBLE);
                    mCoverView3.setVisibility(View.INVISIBLE);
                    mCoverView1.setImageURI(article.atlas.get(0));
                    mCoverView2.setImageURI(article.atlas.get(1));
                } else if (article.atlas.size() >= 3 && !TextUtils.isEmpty(article.atlas.get(0)) &&
                           !TextUtils.isEmpty(article.atlas.get(1)) && !TextUtils.isEmpty(article.atlas.get(2))) {
                    mCoversView.setVisibility(VISIBLE);
                    mCoverView1.setVisibility(VISIBLE);
                    mCoverView2.setVisibility(VISIBLE);
                    mCoverView3.setVisibility(VISIBLE);
                    mCoverView1.setImageURI(article.atlas.get(0));
                    mCoverView2.setImageURI(article.atlas.get(1));
                    mCoverView3.setImageURI(article.atlas.get(2));
                } else {
                    mCoversView.setVisibility(GONE);
                }
            } else if (showType.equals("\u56fe\u6587")) {
                // image and text: small cover beside the text
                mBigCoverView.setVisibility(GONE);
                mDigestView.setVisibility(GONE);
                mCoversView.setVisibility(GONE);

                // The side cover and the zero-padding layout are used only when there is a picture
                // URL; otherwise the row falls back to text with padding.
                if (!TextUtils.isEmpty(article.pictureUrl)) {
                    changeLayout(true);
                    mCoverView.setVisibility(VISIBLE);
                    mCoverView.setImageURI(article.pictureUrl);
                } else {
                    changeLayout(false);
                    mCoverView.setVisibility(GONE);
                }
            } else {
                changeLayout(false);
                mCoverView.setVisibility(GONE);
                mBigCoverView.setVisibility(GONE);
                mDigestView.setVisibility(GONE);
                mCoversView.setVisibility(GONE);
            }
        }
        // A new listener is set on each bind, capturing this article, so a reused row opens the
        // item it now shows.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlModel urlModel = article.url;
                // With a UrlModel the click is handed to clickUrlMode with the channel, article
                // URL and title; without one NewsDetailActivity opens by channel and article id.
                if(urlModel != null){
                    urlModel.clickUrlMode(activity, article.channelId, article.articleUrl, article.title);
                }else{
                    NewsDetailActivity.start(getContext(), article.channelId, article.id);
                }
            }
        });
        mDividerView.setVisibility(showDivider?VISIBLE:GONE);
    }

    /**
     * Every non-null setData call runs this: true clears all padding of the properties row, false
     * sets only its right padding to news_props_padding.
     */
    public void changeLayout(boolean isTuWen) {
        if (isTuWen) {
            mPropsView.setPadding(0, 0, 0, 0);
        } else {
            mPropsView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.news_props_padding), 0);
        }
    }
}
