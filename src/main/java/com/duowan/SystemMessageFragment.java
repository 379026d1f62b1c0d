/*
 * Binds system messages to list rows and reports type 1 to the MessageFragment base. Each row
 * shows the time, the text content and an optional link that opens through the message's
 * content_link. Unlike reply rows, these have no avatar, name, vote count or highlighting.
 */
package com.duowan;

import android.text.TextUtils;
import android.view.View;

import com.duowan.api.event.GetMessageEvent;
import com.duowan.bbs.util.DateTimeUtil;

public class SystemMessageFragment extends MessageFragment {
    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }

    @Override
    public RecyclerViewAdapter getAdapter() {
        return new SystemMessageAdapter();
    }

    @Override
    public int getType() {
        return 1;
    }

    class SystemMessageAdapter extends RecyclerViewAdapter<GetMessageEvent.SystemMessage, MessageViewHolder> {
        public SystemMessageAdapter() {
            super(R.layout.item_view_system_message, MessageViewHolder.class);
        }

        @Override
        public void populateViewHolder(MessageViewHolder viewHolder, GetMessageEvent.SystemMessage model, int position) {
            // The L suffix does the multiplication in long arithmetic, so a value such as
            // 3,000,000 times 1000 cannot wrap.
            viewHolder.timeTextView.setText((DateTimeUtil.formatThreadTime(model.update_time * 1000L)));
            viewHolder.commentTextView.setText(model.content);

            // Visibility is set in both branches because row views are reused.
            if(TextUtils.isEmpty(model.content_link_title) || model.content_link == null) {
                viewHolder.linkTextView.setVisibility(View.GONE);
            } else {
                viewHolder.linkTextView.setVisibility(View.VISIBLE);
                viewHolder.linkTextView.setText(model.content_link_title);
                // The listener reads the message from the tag, so a reused row opens the message
                // it was last bound to.
                viewHolder.linkTextView.setTag(model);
                viewHolder.linkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getTag() != null) {
                            GetMessageEvent.SystemMessage systemMessage = (GetMessageEvent.SystemMessage) v.getTag();
                            systemMessage.content_link.clickUrlMode(getActivity(), systemMessage.channelId, systemMessage.articleUrl, systemMessage.content_link_title);
                        }
                    }
                });
            }
        }
    }
}
