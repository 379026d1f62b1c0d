package com.yy.android.udbopensdk.utils;

import android.util.Base64;

/** Stand-in for the YY udb sign-in SDK's Base64 helper (no line breaks). */
public class Base64Tools {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
