package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/** Stand-in for the YY udb sign-in SDK's new picture code: its id and its PNG bytes. */
public class GetPicCodeAck implements IUdbResult {
    public String strInternalId;
    public byte[] imgByte;

    public GetPicCodeAck(String strInternalId, byte[] imgByte) {
        this.strInternalId = strInternalId;
        this.imgByte = imgByte;
    }
}
