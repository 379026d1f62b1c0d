/*
 * Holds one comment with its nested replies, and can copy it so that the copy gets its own reply
 * list and its own reply objects.
 */
package com.duowan.api.comm;

import java.util.ArrayList;

public class Comment {
    public String comment_id;
    public String username;
    // 评论内容
    public String contents;
    // 用户头像链接
    public String user_img_center;
    // 发布时间
    public long created;
    // 点赞数
    public int vote;
    // 当前用户是否点过赞
    public int is_zan;
    // 回复总数
    public int comment_reply_total;
    // 被回复ID
    public String comment_parent_id;
    // 被回复ID
    public String comment_parent_ids;
    // 楼中楼回复
    public ArrayList<Comment> reply;

    @Override
    public Comment clone() {
        // Strings are shared with the original, which is harmless because strings can't change.
        // The reply list is rebuilt by cloning each child, recursively, so changing the copy's
        // replies leaves the original untouched. A null or empty reply list leaves the copy's
        // reply null: a comment with zero replies clones to reply == null, not to an empty list.
        Comment comment = new Comment();
        comment.comment_id = comment_id;
        comment.username = username;
        comment.contents = contents;
        comment.user_img_center = user_img_center;
        comment.created = created;
        comment.vote = vote;
        comment.is_zan = is_zan;
        comment.comment_reply_total = comment_reply_total;
        comment.comment_parent_id = comment_parent_id;
        comment.comment_parent_ids = comment_parent_ids;
        if (reply != null && reply.size() > 0) {
            comment.reply = new ArrayList<>();
            for (Comment commenteach : reply) {
                comment.reply.add(commenteach.clone());
            }
        }
        return comment;
    }

}
