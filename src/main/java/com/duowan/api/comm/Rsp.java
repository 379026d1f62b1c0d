package com.duowan.api.comm;

/**
 * The apps.example and cards.example reply envelope: {"code":0,"msg":"...","data":...}. Each
 * reply type adds its own data field.
 */
public class Rsp {
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
