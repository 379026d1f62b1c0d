/*
 * Loads one page of posts for the intent's thread id through ApiClient2 and fills the list when
 * the matching GetThreadPostsEvent arrives on the main thread through EventBus. The activity
 * registers in onCreate before the first request and unregisters in onDestroy; each handler drops
 * events whose request tid is not this thread, since all screens share the default bus. The fields
 * page and variables hold the last successful load and drive retry and the jump after a reply. The
 * picture and friend pickers feed the comment bar through onActivityResult, and back resets the
 * bar before leaving.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadPostsAdapter;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetThreadPostsVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetThreadPostsEvent;
import com.duowan.bbs.event.ReplyThreadEvent;
import com.duowan.bbs.widget.AppToast;
import com.duowan.bbs.widget.CommentView;
import com.duowan.login.LoginController;
import com.duowan.view.LoadDataStateView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * One page of a thread's posts with the reply bar at its foot. The bar's page picker switches
 * pages; a reply (with pictures and @friends) is sent to the thread and its last page is shown.
 * With a pid the page holding that post opens, scrolled to it.
 */
public class ThreadActivity extends BaseFragmentActivity {

    /**
     * Thread id from the intent; 0 when the extra is absent.
     */
    private int tid;
    /**
     * Page of the last successful load, reused by retry; 1 before any response.
     */
    private int page = 1;
    /**
     * Last successful response; null until one arrives, which the reply handler checks.
     */
    private GetThreadPostsVar variables;
    private TextView titleTextView;
    private TextView favorTextView;
    private RecyclerView recyclerView;
    private ThreadPostsAdapter adapter;
    private LoadDataStateView loadDataStateView;
    private CommentView commentView;

    public static void start(Context context, int tid) {
        start(context, tid, 0);
    }

    public static void start(Context context, int tid, int pid) {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);
        tid = getIntent().getIntExtra("tid", 0);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        favorTextView = (TextView) findViewById(R.id.tv_favor);
        favorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ever adds to favourites; the favour handler disables the button on success.
                ApiClient2.favorThread(tid, true);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ThreadPostsAdapter(this);
        recyclerView.setAdapter(adapter);
        loadDataStateView = (LoadDataStateView) findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                // Retries the last loaded page with pid 0, so after a failed first load the retry
                // does not scroll to the requested post.
                loadPage(page);
            }
        });
        commentView = (CommentView) findViewById(R.id.comment_view);
        commentView.setOnSelectPageListener(new CommentView.OnSelectPageListener() {
            @Override
            public void onSelectd(int page) {
                loadPage(page);
            }
        });
        commentView.setOnCommentListener(new CommentView.OnCommentListener() {
            @Override
            public void onComment() {
                // Sends text and pictures; the bar is cleared only when the ReplyThreadEvent
                // reports success.
                ApiClient2.replyThread(tid, commentView.getText(), commentView.getSelectedPicList());
            }
        });
        // Registered before the first request so its response event cannot arrive unheard.
        EventBus.getDefault().register(this);
        loadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
        // The first request carries the pid with page 1; the page actually returned is read back
        // from the response.
        ApiClient2.getThreadPosts(tid, getIntent().getIntExtra("pid", 0), 1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadPage(int page) {
        loadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
        // Later loads pass pid 0, so the list opens at its top unless some post there has pid 0.
        ApiClient2.getThreadPosts(tid, 0, page, false);
    }

    public void onEventMainThread(GetThreadPostsEvent event) {
        // Another ThreadActivity may share the bus, so events for other threads are ignored.
        if (event.req.tid != tid) {
            return;
        }
        if (!event.isSuccess()) {
            loadDataStateView.updateView(LoadDataStateView.STATE_ERROR);
            showFailure(event.rsp, null);
            return;
        }
        variables = event.rsp.Variables;
        // Taken from the response rather than the request, so the page picker and retry follow the
        // page the server actually sent.
        page = variables.page;
        titleTextView.setText(variables.thread.subject);
        adapter.setData(variables.postlist);
        commentView.setPage(variables.page, variables.totalpage);
        // Scrolls to the last post whose pid equals the requested one, or to the top when none
        // matches.
        int position = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).pid == event.req.pid) {
                position = i;
            }
        }
        recyclerView.scrollToPosition(position);
        // An empty post list shows the empty state rather than a blank list.
        loadDataStateView.updateView(adapter.getItemCount() == 0 ? LoadDataStateView.STATE_DATA_EMPTY : LoadDataStateView.STATE_LOADED);
    }

    public void onEventMainThread(ReplyThreadEvent event) {
        if (event.req.tid != tid) {
            return;
        }
        // Worked example for the page after a reply: with 23 replies and 10 per page, (23 + 2 + 10
        // - 1) / 10 = 3, the ceiling of 25 posts over 10; before any load it falls back to page 1.
        if (event.isSuccess()) {
            commentView.clear();
            // The new reply is the last post: the thread's first post and replies before it.
            loadPage(variables == null ? 1 : (variables.thread.replies + 2 + variables.perpage - 1) / variables.perpage);
        } else {
            showFailure(event.rsp, getString(R.string.reply_failed));
        }
    }

    public void onEventMainThread(FavorThreadEvent event) {
        // Unfavour results are ignored; only a successful add changes the button.
        if (event.req.tid != tid || !event.req.favor) {
            return;
        }
        if (event.isSuccess()) {
            // Disabled so a second tap sends no further favour request.
            favorTextView.setEnabled(false);
            favorTextView.setText(R.string.favoured);
        } else {
            showFailure(event.rsp, null);
        }
    }

    /**
     * Opens the login screen when the server asks for it, otherwise shows its message or the
     * given text.
     */
    private void showFailure(Rsp rsp, String text) {
        if (rsp != null && rsp.needLogin()) {
            startActivity(LoginController.getLoginIntent(this));
            return;
        }
        // The server's message takes precedence over the caller's text; with neither, as for load
        // and favour failures without a message, nothing is shown.
        if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
            text = rsp.Message.messagestr;
        }
        if (text != null) {
            AppToast.makeText(this, text, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == SelectPicActivity.REQUEST_CODE) {
            commentView.addPic((ArrayList<ImageItem>) data.getSerializableExtra("selected_pic"));
        } else if (requestCode == SelectFriendActivity.REQUEST_CODE) {
            // The friend picker returns only a username, so the FriendItem carries just that
            // field.
            GetFriendVar.FriendItem friendItem = new GetFriendVar.FriendItem();
            friendItem.username = data.getStringExtra("username");
            commentView.atFriend(friendItem);
        }
    }

    @Override
    public void onBackPressed() {
        // When the bar is not reset, back resets it and the activity stays; a second back then
        // leaves.
        if (commentView.isReset()) {
            super.onBackPressed();
        } else {
            commentView.resetCommentView();
        }
    }
}
