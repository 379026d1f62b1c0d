/*
 * Runs a bottom comment bar: an edit box with a send button, a page label that opens a page
 * picker, and a "more" panel that shows either a menu or an image picker with a count badge. A
 * global layout listener keeps isKeyboardShowed current. That flag and the open panels decide
 * whether the send button or the page label is visible, and whether Back is consumed. The host
 * reads getText and getSelectedPicList when onComment fires, and gets page choices through
 * onSelectd. Keyboard handling casts getContext() to Activity, so the view must sit in an Activity
 * context.
 */
package com.duowan.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectFriendActivity;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class CommentView extends FrameLayout {
    private View commentView;
    private View menuView;
    private View commentMoreView;
    private CommentPageView commentPageView;
    private TextView pageTextView;
    private TextView badgeTextView;
    private EditText commentEditText;
    private Button commentButton;
    private AddPicView addPicView;
    private OnCommentListener onCommentListener;
    private OnSelectPageListener onSelectPageListener;

    /**
     * Set only by the global layout listener, so it reflects the last layout pass, not the moment
     * a show or hide request is made.
     */
    private boolean isKeyboardShowed;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view itself; child views are looked up later in init,
        // which onFinishInflate calls.
        LayoutInflater.from(getContext()).inflate(R.layout.comment_view, this, true);
    }

    public void setOnCommentListener(OnCommentListener onCommentListener) {
        this.onCommentListener = onCommentListener;
    }

    public void setOnSelectPageListener(OnSelectPageListener onSelectPageListener) {
        this.onSelectPageListener = onSelectPageListener;
    }

    /**
     * Emptying the text also disables the send button through the text watcher.
     */
    public void clear(){
        commentEditText.setText(null);
        addPicView.clear();
    }

    public ArrayList<ImageItem> getSelectedPicList(){
        return addPicView.getSelectedPicList();
    }

    public String getText(){
        return commentEditText.getText().toString();
    }

    /**
     * Updates the label and the page picker together; the picker's total later decides whether
     * tapping the label opens it. For example, setPage(2, 5) makes a later tap open the picker,
     * since 5 > 1.
     */
    public void setPage(int curPage, int totalPage) {
        pageTextView.setText(getResources().getString(R.string.comment_thread_page, curPage, totalPage));
        commentPageView.setPage(curPage, totalPage);
    }

    public void addPic(ArrayList<ImageItem> selectedPicList){
        addPicView.setSelectedPicList(selectedPicList);
    }

    public void atFriend(GetFriendVar.FriendItem friendItem){
        atFriend(friendItem.username);
    }

    /**
     * Hides the keyboard and brings back the plain edit row from the more panel or the page
     * picker; both Back and the send button go through here.
     */
    public void resetCommentView(){
        hideSoftInput();
        if(commentMoreView.getVisibility() == VISIBLE){
            commentView.setVisibility(VISIBLE);
            commentMoreView.setVisibility(GONE);
        }
        if(commentPageView.getVisibility() == VISIBLE){
            commentView.setVisibility(VISIBLE);
            commentPageView.setVisibility(GONE);
        }
    }

    /**
     * True only when the keyboard, the more panel and the page picker are all closed, the same
     * three states that decide whether dispatchKeyEvent consumes Back.
     */
    public boolean isReset(){
        return !isKeyboardShowed && commentMoreView.getVisibility() != VISIBLE && commentPageView.getVisibility() != VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init looks up child views, so it can only run once inflation has finished.
        init();
    }

    private void init() {
        commentView = findViewById(R.id.rl_comment_view);
        commentPageView = (CommentPageView) findViewById(R.id.comment_page_view);
        commentPageView.setOnSelectPageListener(new CommentPageView.OnSelectPageListener() {
            // Any choice closes the picker, but the label and the host callback change only when
            // isChanged is true, so picking the current page again fires nothing.
            @Override
            public void onSelected(int page, boolean isChanged) {
                commentView.setVisibility(VISIBLE);
                commentPageView.setVisibility(GONE);
                if(isChanged) {
                    pageTextView.setText(getResources().getString(R.string.comment_thread_page, page, commentPageView.getTotalPage()));
                    if(onSelectPageListener != null){
                        onSelectPageListener.onSelectd(page);
                    }
                }
            }
        });
        findViewById(R.id.fl_menu).setOnClickListener(clickListener);

        badgeTextView = (TextView) findViewById(R.id.tv_comment_badge);
        // The badge stays hidden until the image picker reports a positive count.
        badgeTextView.setVisibility(GONE);

        commentEditText = (EditText) findViewById(R.id.et_comment);
        commentEditText.setOnTouchListener(onTouchListener);
        commentEditText.addTextChangedListener(textWatcher);

        commentButton = (Button) findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(clickListener);

        pageTextView = (TextView) findViewById(R.id.tv_comment_page);
        pageTextView.setOnClickListener(clickListener);

        commentMoreView = findViewById(R.id.fl_more_view);
        commentMoreView.setVisibility(GONE);

        menuView = findViewById(R.id.comment_menu_view);

        findViewById(R.id.tv_comment_talk).setOnClickListener(clickListener);
        findViewById(R.id.tv_comment_emotion).setOnClickListener(clickListener);
        findViewById(R.id.tv_comment_pic).setOnClickListener(clickListener);
        findViewById(R.id.tv_quick_comment).setOnClickListener(clickListener);
        findViewById(R.id.tv_comment_at).setOnClickListener(clickListener);

        addPicView = (AddPicView) findViewById(R.id.add_pic_view);
        addPicView.setAddPicViewCallback(new AddPicView.AddPicViewCallback() {
            @Override
            public void onClick(ImageItem imageItem) {
            }

            @Override
            public void onDelete(ImageItem imageItem) {

            }

            // For example, a count of 3 shows the badge as "3", and a count of 0 hides it.
            @Override
            public void showPicCount(int selectedPicCount) {
                if(selectedPicCount > 0) {
                    badgeTextView.setVisibility(VISIBLE);
                    badgeTextView.setText(String.valueOf(selectedPicCount));
                }else{
                    badgeTextView.setVisibility(GONE);
                }
            }
        });

        // Runs on every layout pass of the window, which keeps isKeyboardShowed and the
        // button/label swap in step with the keyboard.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Send is enabled whenever the box holds any character, even only spaces, because
        // TextUtils.isEmpty checks only the length.
        @Override
        public void afterTextChanged(Editable s) {
            if(!TextUtils.isEmpty(commentEditText.getText().toString())){
                commentButton.setEnabled(true);
            }else{
                commentButton.setEnabled(false);
            }
        }
    };

    /**
     * While the keyboard, the more panel or the page picker is open, Back is swallowed (down and
     * up events alike) and collapses them; otherwise it is passed on as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (isKeyboardShowed || commentMoreView.getVisibility() == VISIBLE || commentPageView.getVisibility() == VISIBLE)) {
            resetCommentView();
            dispatch = true;
        } else {
            dispatch = super.dispatchKeyEvent(event);
        }
        return dispatch;
    }

    /**
     * Returning false lets the edit box still handle the touch itself (cursor, selection); when
     * the finger lifts, the keyboard opens and the more panel closes.
     */
    private View.OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                toggleSoftInputAndMoreView();
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fl_menu) {
                toggleMoreViewVisible();
            } else if (id == R.id.btn_comment) {
                // The bar collapses before the host is notified; the text and images are not
                // cleared here, clear() does that.
                resetCommentView();
                if(onCommentListener != null) {
                    onCommentListener.onComment();
                }
            } else if (id == R.id.tv_comment_page) {
                // The picker opens only when there is more than one page; with a single page the
                // tap does nothing.
                if(commentPageView.getTotalPage() > 1) {
                    commentView.setVisibility(GONE);
                    commentPageView.setVisibility(VISIBLE);
                    commentPageView.selectCurrentPage();
                }
            } else if (id == R.id.tv_comment_talk || id == R.id.tv_comment_emotion) {

            } else if (id == R.id.tv_comment_pic) {
                showAddPicView();
            } else if (id == R.id.tv_quick_comment) {
                toggleSoftInputAndMoreView();
            } else if (id == R.id.tv_comment_at) {
                // Starts friend selection; the public atFriend(FriendItem) inserts a chosen name
                // into the box.
                SelectFriendActivity.startForResult(getContext());
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // Example: a root height of 1920 and a visible frame of 1100 give a difference of 820,
            // above 1920 / 4 = 480, so the keyboard counts as shown; a difference of only a status
            // bar's height stays under the threshold.
            int screenHeight = getRootView().getHeight();
            int heightDifference = screenHeight - (r.bottom - r.top);
            isKeyboardShowed = heightDifference > screenHeight / 4;
            toggleCommentButtonVisible(isKeyboardShowed);
        }
    };

    /**
     * When closed, this asks for the keyboard to hide and shows the panel 100 ms later on the UI
     * thread, always on the menu page. When open with the image picker showing, a tap goes back to
     * the menu; only from the menu does a tap close the panel.
     */
    private void toggleMoreViewVisible() {
        if (commentMoreView.getVisibility() == GONE) {
            hideSoftInput();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    commentMoreView.setVisibility(VISIBLE);
                    showMoreMenuView();
                }
            }, 100);
        } else {
            if (addPicView.getVisibility() == VISIBLE) {
                showMoreMenuView();
            } else {
                commentMoreView.setVisibility(GONE);
            }
        }
    }

    private void showAddPicView() {
        menuView.setVisibility(GONE);
        addPicView.setVisibility(VISIBLE);
    }

    private void showMoreMenuView() {
        menuView.setVisibility(VISIBLE);
        addPicView.setVisibility(GONE);
    }

    /**
     * Shows the send button while the keyboard is up or the more panel is open, otherwise the page
     * label. It is called only from the layout listener, so a panel visibility change takes effect
     * on the layout pass that change triggers.
     */
    private void toggleCommentButtonVisible(boolean visible) {
        if (visible || commentMoreView.getVisibility() == VISIBLE) {
            commentButton.setVisibility(VISIBLE);
            pageTextView.setVisibility(GONE);
        } else {
            commentButton.setVisibility(GONE);
            pageTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shared by the edit box touch and the quick-comment item.
     */
    private void toggleSoftInputAndMoreView() {
        showSoftInput();
        if (commentMoreView.getVisibility() == VISIBLE) {
            commentMoreView.setVisibility(GONE);
        }
    }

    /**
     * Focus comes first because the input method shows for the focused view; SHOW_FORCED asks for
     * the keyboard even when the request does not come from the user.
     */
    private void showSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            commentEditText.requestFocus();
            final InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Hides by the edit box's window token and also gives the box focus, so focus stays there
     * after the keyboard closes.
     */
    public void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            commentEditText.requestFocus();
            final InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(commentEditText.getWindowToken(),0);
        }
    }

    /**
     * Inserts at the cursor start; for example, "abcdef" with the cursor at 3 and name "tom" gives
     * "abc@tom def". Because the span is INCLUSIVE_EXCLUSIVE, text typed just before the "@" takes
     * the colour, and text typed after the trailing space does not.
     */
    private void atFriend(String pickedName){
        int index = commentEditText.getSelectionStart();
        String text = "@" + pickedName + " ";
        SpannableString pickFriend = new SpannableString(text);
        pickFriend.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_thread_at_color)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        commentEditText.getEditableText().insert(index, pickFriend);
    }

    public interface OnCommentListener{
        void onComment();
    }

    public interface OnSelectPageListener{
        /**
         * Receives the newly chosen page, sent only when the picker reports a change.
         */
        void onSelectd(int page);
    }

}
