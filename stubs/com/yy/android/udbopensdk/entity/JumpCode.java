package com.yy.android.udbopensdk.entity;

/** Stand-in for the YY udb sign-in SDK's one-time ticket that the app hands to its own server. */
public class JumpCode {
    private final byte[] otps;

    public JumpCode(byte[] otps) {
        this.otps = otps;
    }

    public byte[] getOtps() {
        return otps;
    }
}
