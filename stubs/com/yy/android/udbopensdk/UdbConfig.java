package com.yy.android.udbopensdk;

/** Stand-in for the YY udb sign-in SDK's settings: the app id and the receive timeout. */
public enum UdbConfig {
    INSTANCE;

    String appId;
    long rcvTimeOut;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRcvTimeOut(long millis) {
        this.rcvTimeOut = millis;
    }
}
