/*
 * Receives the WeChat client's result intent, hands it to the SDK, which reports to onReq or
 * onResp, and then closes. onResp sorts the answer into ShareHelper callbacks. Sign-in answers go
 * by their error code to complete (with the auth code), cancel or error. Every other response type
 * goes by the same three codes to the matching share callback.
 */
package com.duowan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import duowan.com.sharesdk.AppKeyConfig;
import duowan.com.sharesdk.ShareHelper;

/**
 * Started by the WeChat client with its answer to a share or sign-in request; hands the answer to
 * ShareHelper and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppKeyConfig.WX_APP_KEY, true).handleIntent(getIntent(), this);
        // Finishing right after dispatch means the activity is never shown; the ShareHelper
        // callbacks carry the result on.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only sign-in answers carry an auth code; anything else is treated as a share result.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ShareHelper.onLoginComplete(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ShareHelper.onLoginCancel();
            } else {
                ShareHelper.onLoginError(resp.errStr);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ShareHelper.onShareComplete();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ShareHelper.onShareCancel();
        } else {
            ShareHelper.onShareError(resp.errStr);
        }
    }
}
