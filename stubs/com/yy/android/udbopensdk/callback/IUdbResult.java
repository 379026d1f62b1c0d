package com.yy.android.udbopensdk.callback;

/** Stand-in for the YY udb sign-in SDK: the type every answer of OpenUdbSdk has. */
public interface IUdbResult {
}
