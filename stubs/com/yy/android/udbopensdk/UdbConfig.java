package com.yy.android.udbopensdk;

/** Stand-in for the YY udb sign-in SDK's settings: the app id and the receive timeout (accepted, not used). */
public enum UdbConfig {
    INSTANCE;

    public void setAppId(String appId) {
    }

    public void setRcvTimeOut(long millis) {
    }
}
