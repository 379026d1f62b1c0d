/*
 * Shows a grid of share targets for the title, description, link and image passed in the launch
 * intent. onCreate builds ShareParams from the extras and fills the grid from getItems or the five
 * default targets plus getExtraItems. A tap registers the matching SDK through ShareHelper with a
 * key from AppKeyConfig and, on success, starts the share. Weibo replies come back through
 * onNewIntent and onResponse and become ShareHelper's complete, cancel or error calls. Subclasses
 * adjust items, columns, clicks on extra items and completion through public hooks.
 */
package duowan.com.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 第三方分享
 */
public class ShareActivity extends BaseThirdPartActivity implements View.OnClickListener,
        ShareHelper.ShareListener, IWeiboHandler.Response {

    public static final String SHARE_TITLE = "title";
    public static final String SHARE_DESCRIPTION = "description";
    public static final String SHARE_URL = "url";

    public static final String SHARE_IMAGE = "image";

    /**
     * Built once in onCreate; each share tap writes that platform's key into it before handing it
     * to ShareHelper.
     */
    private ShareParams shareParams;
    private GridLayout gridLayout;

    //    每行展示3个item
    private static final int COLUMNS = 3;


    /**
     * The last tapped view's ShareItem; cancel or background taps carry no such tag and leave it
     * unchanged, so onComplete reports the chosen target.
     */
    private ShareItem shareItem;

    /**
     * The context must be a FragmentActivity, since it is cast to one after starting to switch off
     * the open animation; passing a custom intent lets a subclass be launched.
     */
    public static void start(Context context, Intent intent, String title, String description, String linkUrl, String imgLink) {
        intent.putExtra(SHARE_TITLE, title);
        intent.putExtra(SHARE_DESCRIPTION, description);
        intent.putExtra(SHARE_URL, linkUrl);
        intent.putExtra(SHARE_IMAGE, imgLink);
        context.startActivity(intent);
        ((FragmentActivity) context).overridePendingTransition(0, 0);
    }

    public static void start(Context context, String title, String description, String linkUrl, String imgLink) {
        Intent intent = new Intent(context, ShareActivity.class);
        start(context, intent, title, description, linkUrl, imgLink);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        if (getIntent() != null) {
            String title = getIntent().getStringExtra(SHARE_TITLE);
            String description = getIntent().getStringExtra(SHARE_DESCRIPTION);
            String linkUrl = getIntent().getStringExtra(SHARE_URL);
            String imgLink = getIntent().getStringExtra(SHARE_IMAGE);
            shareParams = new ShareParams(title, description, linkUrl, imgLink, null);
            findViewById(R.id.root_view).setOnClickListener(this);
            // Assigned before init, which adds the item views to this grid.
            gridLayout = (GridLayout) findViewById(R.id.gridlayout);
            init();
            findViewById(R.id.tv_cancel).setOnClickListener(this);
            ShareHelper.setShareListener(this);
        }
    }

    private void init() {
        List<ShareItem> shareItems = getItems();
        // Only a null list falls back to the defaults; an empty list from getItems leaves the grid
        // empty.
        if (shareItems == null) {
            shareItems = getDefaultItems();
        }
        if (shareItems != null && shareItems.size() > 0) {
            int columns = getColumns();

            // Rounds up: 5 items in 3 columns gives 1 full row plus 1 partial row, so 2 rows.
            int rows = shareItems.size() / columns + (shareItems.size() % columns == 0 ? 0 : 1);
            gridLayout.setRowCount(rows);
            gridLayout.setColumnCount(columns);
            addViews(shareItems);
        }
    }

    private void addViews(List<ShareItem> shareItems) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < shareItems.size(); i++) {
            final ShareItem shareItem = shareItems.get(i);
            TextView item = (TextView) inflater.inflate(R.layout.share_item, gridLayout, false);
            // onClick dispatches on this id, and the tag keeps the ShareItem for onClick and
            // setItemSelected.
            item.setId(shareItem.id);
            item.setTag(shareItem);
            item.setText(shareItem.titleResource);
            item.setCompoundDrawablesWithIntrinsicBounds(0, shareItem.drawableResource, 0, 0);
            item.setOnClickListener(this);
            gridLayout.addView(item);
        }
    }

    private List<ShareItem> getDefaultItems() {
        List<ShareItem> items = new ArrayList<>();

        //  微信
        items.add(new ShareItem(R.id.wechat, R.drawable.share_to_wechat_selector, R.string.wechat, 0));

        // 朋友圈
        items.add(new ShareItem(R.id.pengyouquan, R.drawable.share_to_pengyouquan_selector, R.string.pengyouquan, 0));

        //  微博
        items.add(new ShareItem(R.id.weibo, R.drawable.share_to_weibo_selector, R.string.weibo, 0));

        // QZone
        items.add(new ShareItem(R.id.qzone, R.drawable.share_to_qzone_selector, R.string.qzone, 0));

        //  QQ
        items.add(new ShareItem(R.id.qq, R.drawable.share_to_qq_selector, R.string.qq, 0));


        // Extra items follow the five built-in targets, so they fill the grid from the sixth cell
        // on.
        List<ShareItem> shareItems = getExtraItems();
        if (shareItems != null && shareItems.size() > 0) {
            items.addAll(shareItems);
        }
        return items;
    }

    public List<ShareItem> getItems() {
        return null;
    }

    public List<ShareItem> getExtraItems() {
        List<ShareItem> shareItems = new ArrayList<>();
        return shareItems;
    }

    public void addItems(List<ShareItem> shareItems) {
        if (shareItems != null && shareItems.size() > 0) {

            int columns = getColumns();
            // Counts cells already in the grid too: 5 existing plus 2 new in 3 columns gives 2 + 1
            // = 3 rows. Needs onCreate to have set up the grid.
            int rows = (gridLayout.getChildCount() + shareItems.size()) / columns + ((gridLayout.getChildCount() + shareItems.size()) % columns == 0 ? 0
                    : 1);
            gridLayout.setRowCount(rows);
            gridLayout.setColumnCount(columns);
            addViews(shareItems);
        }
    }

    public void setItemSelected(int position, boolean isSelected) {
        // Positions at or past the child count are ignored; the selected title shows only when
        // selected and its resource id is above 0, otherwise the normal title returns.
        if (position < gridLayout.getChildCount()) {
            TextView item = (TextView) gridLayout.getChildAt(position);
            item.setSelected(isSelected);
            ShareItem shareItem = (ShareItem) item.getTag();
            if (isSelected && shareItem.titleSelectedResource > 0) {
                item.setText(shareItem.titleSelectedResource);
            } else {
                item.setText(shareItem.titleResource);
            }
        }
    }

    public int getColumns() {
        return COLUMNS;
    }

    /**
     * Hook for taps on views whose id matches no built-in target or close control, such as extra
     * items.
     */
    public void onShareClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        shareItem = view.getTag() != null && view.getTag() instanceof ShareItem ? (ShareItem) view.getTag() : shareItem;
        int id = view.getId();

        if (id == R.id.wechat || id == R.id.pengyouquan) {

            // A failed registration ends the tap with nothing shared; the type passed on is 0 for
            // WeChat and 1 for pengyouquan.
            if (ShareHelper.registerWX(this, AppKeyConfig.WX_APP_KEY)) {
                shareParams.appKey = AppKeyConfig.WX_APP_KEY;
                int type = (id == R.id.wechat) ? 0 : 1;
                ShareHelper.preShareToWX(shareParams, type);

            }
        } else if (id == R.id.weibo) {
            if (ShareHelper.registerWB(this, AppKeyConfig.WB_APP_KEY)) {
                shareParams.appKey = AppKeyConfig.WB_APP_KEY;
                shareParams.scope = AppKeyConfig.SCOPE;
                shareParams.redirectUrl = AppKeyConfig.REDIRECT_URL;
                ShareHelper.preShareToWB(shareParams);
            }
        } else if (id == R.id.qzone || id == R.id.qq) {
            // As with WeChat, a failed registration ends the tap; QZone is passed as type 0 and QQ
            // as 1.
            if (ShareHelper.registerQQ(this, AppKeyConfig.QQ_APP_ID)) {
                shareParams.appKey = AppKeyConfig.QQ_APP_ID;
                ShareHelper.preShareToQQ(shareParams, (id == R.id.qzone) ? 0 : 1);
            }
        }  else if (id == R.id.root_view || id == R.id.tv_cancel) {
            // The background and the cancel text both close the screen with no transition.
            onBackPressed();
        } else {
            onShareClick(view);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes each result to the ShareHelper handler chosen by request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The Weibo client comes back here with its answer to a share.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes this activity as the IWeiboHandler.Response, so the decoded result arrives in
        // onResponse.
        ShareHelper.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        // ERR_OK and ERR_CANCEL map to complete and cancel; any other code is reported as an error
        // with the response message.
        if (response.errCode == WBConstants.ErrorCode.ERR_OK) {
            ShareHelper.onShareComplete();
        } else if (response.errCode == WBConstants.ErrorCode.ERR_CANCEL) {
            ShareHelper.onShareCancel();
        } else {
            ShareHelper.onShareError(response.errMsg);
        }
    }

    /**
     * Hook for subclasses, called with the last tapped item once a share completes.
     */
    public void onShareComplete(ShareItem shareItem) {

    }

    @Override
    public void onComplete() {
        // Skipped while no ShareItem-tagged view has been tapped.
        if (shareItem != null) {
            onShareComplete(shareItem);
        }
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onCancel() {

    }
}
