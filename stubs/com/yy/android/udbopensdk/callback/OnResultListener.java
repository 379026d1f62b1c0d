package com.yy.android.udbopensdk.callback;

/**
 * Stand-in for the YY udb sign-in SDK's listener: onResult carries the server's answer, onFail a
 * request that could not be made.
 */
public interface OnResultListener {
    void onResult(IUdbResult result);

    void onFail(String error);
}
