/*
 * Holds one user's ids and cookies, filled either by Gson through the serialized field names or by
 * the full constructor; both cookie getters turn null into an empty string.
 */
package com.duowan.login;

import com.google.gson.annotations.SerializedName;

public class LoginUser {
    @SerializedName("userId")
    private int userId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("userCookie")
    private String userCookie;

    @SerializedName("yyuid")
    private long yyuid;

    @SerializedName("udbCookie")
    private String udbCookie;

    public LoginUser() {
    }

    public LoginUser(int userId, String userName, String userCookie, long yyuid, String udbCookie) {
        this.userId = userId;
        this.userName = userName;
        this.userCookie = userCookie;
        this.yyuid = yyuid;
        this.udbCookie = udbCookie;
    }

    /**
     * A user counts as logged in only when yyuid is positive, so one built with the no-arg
     * constructor, whose yyuid stays 0, is not logged in.
     */
    public boolean isLogin() {
        return this.yyuid > 0;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCookie() {
        return userCookie == null ? "" : userCookie;
    }

    public long getYyuid() {
        return yyuid;
    }

    public String getUdbCookie() {
        return udbCookie == null ? "" : udbCookie;
    }

    public void setUdbCookie(String udbCookie) {
        this.udbCookie = udbCookie;
    }

    /**
     * Joins the two cookies with no separator; because both getters replace null with an empty
     * string, a user with only a UDB cookie returns just that cookie.
     */
    public String getCookie() {
        return this.getUserCookie() + this.getUdbCookie();
    }
}
