/*
 * Reads the font size and image setting once in the constructor and applies them to each
 * BBCodeView when its holder is created, so a setting changed later takes effect only with a new
 * adapter. Binding fills author, time, floor and message. Link taps are offered to
 * NavigationHelper together with the message's image URLs, and WebActivity opens any link it does
 * not handle.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbcode.BBCodeUtils;
import com.duowan.bbcode.BBCodeView;
import com.duowan.bbs.AppPreferencesHelper;
import com.duowan.bbs.R;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.GetThreadPostsVar;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.util.DateTimeUtil;
import com.duowan.helper.NavigationHelper;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The posts of a thread page: author, time, floor and the BBCode message, drawn at the font size
 * and with the images the browsing settings ask for. Links open in the app when it knows them.
 */
public class ThreadPostsAdapter extends BaseRecyclerViewAdapter<GetThreadPostsVar.Post> {

    private float textSize;
    private boolean showImage;

    public ThreadPostsAdapter(Context context) {
        super(context);
        // bbs_font_size 0 large, 1 middle, 2 small; bbs_image_quality 3 shows no pictures.
        textSize = 18 - 2 * AppPreferencesHelper.loadIntegerPreferenceByKey("bbs_font_size", 1);
        // Worked: size 0 gives 18, the default 1 gives 16 and 2 gives 14; any image quality other
        // than 3 shows pictures.
        showImage = AppPreferencesHelper.loadIntegerPreferenceByKey("bbs_image_quality", 0) != 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = inflateRow(parent, R.layout.item_thread_post);
        final BBCodeView messageView = (BBCodeView) holder.itemView.findViewById(R.id.bb_message);
        // Set once per holder rather than per bind, since the settings do not change during the
        // adapter's life.
        messageView.setTextSize(textSize);
        messageView.setShowImage(showImage);
        messageView.setUrlClickListener(new BBCodeUtils.OnUrlClickListener() {
            @Override
            public void onClick(String url) {
                if (!NavigationHelper.parseUrl(context, messageView.getImageUrls(), url)) {
                    WebActivity.start(context, url, null);
                }
            }
        });
        holder.itemView.findViewById(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a recycled holder opens the author of the
                // post it now shows.
                UserCenterActivity.start(context, getItem(holder.getAdapterPosition()).authorid);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GetThreadPostsVar.Post post = getItem(position);
        ((SimpleDraweeView) holder.itemView.findViewById(R.id.iv_avatar)).setImageURI(StringUtils.getAvatarUrl(post.authorid, "small"));
        setText(holder, R.id.tv_name, post.author);
        setText(holder, R.id.tv_info, DateTimeUtil.formatThreadTime(post.dateline * 1000));
        // The floor shown is the post's position field, not its index within this page.
        setText(holder, R.id.tv_floor, context.getString(R.string.thread_floor, post.position));
        ((BBCodeView) holder.itemView.findViewById(R.id.bb_message)).setText(post.message);
    }
}
