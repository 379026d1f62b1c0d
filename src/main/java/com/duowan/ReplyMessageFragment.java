/*
 * Binds reply messages to list rows and reports type 0 to the MessageFragment base. Each row shows
 * the sender's avatar, name, time and vote count. It also shows the merged content with mention
 * prefixes colored, and an optional link that opens through the message's content_link.
 */
package com.duowan;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.duowan.api.event.GetMessageEvent;
import com.duowan.bbs.util.DateTimeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyMessageFragment extends MessageFragment {
    public static ReplyMessageFragment newInstance() {
        return new ReplyMessageFragment();
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new ReplyMessageAdapter();
    }

    @Override
    public int getType() {
        return 0;
    }

    class ReplyMessageAdapter extends RecyclerViewAdapter<GetMessageEvent.ReplyMessage, MessageViewHolder> {
        public ReplyMessageAdapter() {
            super(R.layout.item_view_reply_message, MessageViewHolder.class);
        }

        @Override
        public void populateViewHolder(MessageViewHolder viewHolder, GetMessageEvent.ReplyMessage model, int position) {
            viewHolder.avatarImageView.setImageURI(model.content.avatar);
            viewHolder.usernameTextView.setText(model.content.username);
            // The L suffix makes the product long, so a value such as 1,500,000,000 times 1000
            // does not wrap as it would with int.
            viewHolder.timeTextView.setText((DateTimeUtil.formatThreadTime(model.update_time * 1000L)));

            viewHolder.zanTextView.setText(String.valueOf(model.content.comment_vote));

            SpannableString spannable = new SpannableString(model.content.contents_merge);
            // The pattern matches two backslashes and an "@", then any run of non-"@" characters,
            // then a colon.
            Pattern pattern = Pattern.compile("\\\\\\\\@([^@]*):");
            Matcher matcher = pattern.matcher(spannable);
            /* Iterate all matches */
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();
                // The first three characters of a match, the two backslashes and the "@", get one
                // color, and the rest up to the colon gets another.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_color)), start, start + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.news_comment_username_color)), start + 3, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            viewHolder.commentTextView.setText(spannable);

            // Both branches set visibility because the view holder is reused across rows.
            if(TextUtils.isEmpty(model.content_link_title) || model.content_link == null) {
                viewHolder.linkTextView.setVisibility(View.GONE);
            } else {
                viewHolder.linkTextView.setVisibility(View.VISIBLE);
                viewHolder.linkTextView.setText(model.content_link_title);
                // The click listener reads the message from the tag, so each bind updates which
                // message a reused row opens.
                viewHolder.linkTextView.setTag(model);
                viewHolder.linkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag() != null) {
                            GetMessageEvent.ReplyMessage replyMessage = (GetMessageEvent.ReplyMessage) v.getTag();
                            replyMessage.content_link.clickUrlMode(getActivity(), replyMessage.channelId, replyMessage.articleUrl, replyMessage.content_link_title);
                        }
                    }
                });
            }
        }
    }
}
