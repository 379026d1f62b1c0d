/*
 * Fills the top row of an article detail page from an AppcodeInfo: title, author name and avatar,
 * publish time, digest, BBCode body, and a set of tag chips. Links in the body first go to
 * NavigationHelper and fall back to WebActivity. initTagsLink rebuilds the tag chips in a
 * FlowLayout on each bind. Each chip opens NewsTagActivity with the item's channel id and that
 * tag's name and value.
 */
package com.duowan;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.api.event.GetNewsDetailEvent;
import com.duowan.bbcode.BBCodeUtils;
import com.duowan.bbcode.BBCodeView;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.util.DateTimeUtil;
import com.duowan.helper.NavigationHelper;
import com.duowan.view.FlowLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class NewsInfoView extends LinearLayout {
    private TextView mDetailTitle;
    private SimpleDraweeView mNewsAvatar;
    private TextView mDetailNickname;
    private TextView mDetailTime;
    private TextView mDetailDigest;
    private BBCodeView mDetailContent;
    private FlowLayout mFlowLayout;

    public NewsInfoView(Context context) {
        this(context, null);
    }

    public NewsInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Gives the row its list background, then inflates the layout directly into this view.
        setBackgroundResource(R.color.list_item_color);
        LayoutInflater.from(getContext()).inflate(R.layout.item_news_info, this, true);
        initView();
    }


    private void initView() {
        mDetailTitle = (TextView) findViewById(R.id.news_detail_title);
        mNewsAvatar = (SimpleDraweeView) findViewById(R.id.news_author_avatar);
        mDetailNickname = (TextView) findViewById(R.id.news_detail_nickname);
        mDetailTime = (TextView) findViewById(R.id.news_detail_time);
        mDetailDigest = (TextView) findViewById(R.id.news_detail_digest);
        mDetailContent = (BBCodeView) findViewById(R.id.news_detail_content);
        mFlowLayout = (FlowLayout) findViewById(R.id.news_tag_links);
    }

    public void setData(final GetNewsDetailEvent.AppcodeInfo item) {
        // A null item hides the row.
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        GetNewsDetailEvent.DetailInfo articleInfo = item.article;
        // With no article, the text fields keep whatever they showed before, but the tags are
        // still bound.
        if (articleInfo != null) {
            mDetailTitle.setText(articleInfo.title);
            // An empty or null author falls back to the default author string.
            if (TextUtils.isEmpty(articleInfo.author)) {
                mDetailNickname.setText(R.string.default_news_author);
            } else {
                mDetailNickname.setText(articleInfo.author);
            }
            // The avatar is set only when the article carries avatar data; otherwise the view
            // keeps its current image.
            if (articleInfo.author_avatar != null) {
                mNewsAvatar.setImageURI(articleInfo.author_avatar.small_avatar);
            }
            mDetailDigest.setText(articleInfo.digest);
            mDetailContent.setUrlClickListener(new BBCodeUtils.OnUrlClickListener() {
                @Override
                public void onClick(String url) {
                    // Empty URLs are ignored. NavigationHelper gets the body's image URLs and may
                    // handle the link in the app; if it returns false, the link opens in
                    // WebActivity.
                    if (!TextUtils.isEmpty(url)) {
                        if (!NavigationHelper.parseUrl(getContext(), mDetailContent.getImageUrls(), url)) {
                            WebActivity.start(getContext(), url, null);
                        }
                    }
                }
            });
            mDetailContent.setTextSize(15.0F);
            mDetailContent.setTextColor(getResources().getColor(R.color.news_detail_title));
            // Empty content leaves the body text unchanged.
            if (!TextUtils.isEmpty(articleInfo.content)) {
                mDetailContent.setText(articleInfo.content);
            }
            // publishTime is multiplied by 1000 to get milliseconds. The L suffix makes the
            // product a long, so a seconds value near 1.5 billion cannot overflow int.
            mDetailTime.setText(DateTimeUtil.formatThreadTime(articleInfo.publishTime * 1000L));
        }

        initTagsLink(item.channelId, item.link);
    }

    private void initTagsLink(final String channelId, final ArrayList<GetNewsDetailEvent.Link> link) {
        // A null or empty tag list hides the whole tag area.
        if (link == null || link.size() == 0) {
            mFlowLayout.setVisibility(GONE);
            return;
        }
        mFlowLayout.setVisibility(VISIBLE);
        // Resource sizes are read once before the loop and already converted to pixels.
        int margin_right = getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_right);
        int margin_bottom = getResources().getDimensionPixelSize(R.dimen.news_detail_tag_margin_bottom);
        int text_size = getResources().getDimensionPixelSize(R.dimen.news_detail_tag_text_size);

        // Clears chips from the previous bind so tags don't pile up when the view is refilled.
        mFlowLayout.removeAllViews();
        for (final GetNewsDetailEvent.Link linkTag : link) {
            TextView textView = new TextView(getContext());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, margin_right, margin_bottom);
            textView.setTextColor(getResources().getColor(R.color.news_tag));
            textView.setBackgroundResource(R.drawable.news_label_shape);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Uses pixel units because getDimensionPixelSize already converted the dimension.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            textView.setText(linkTag.tagName);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the captured channel id and this chip's own tag name and
                    // value.
                    NewsTagActivity.start(getContext(), channelId, linkTag.tagName, linkTag.tagValue);
                }
            });
            mFlowLayout.addView(textView);
        }
    }
}
