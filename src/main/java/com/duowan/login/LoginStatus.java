/*
 * Keeps the current user in one static field and announces each change on the default EventBus.
 */
package com.duowan.login;

import de.greenrobot.event.EventBus;

public class LoginStatus {
    private static LoginUser sLoginUser;

    public static LoginUser getLoginUser() {
        return sLoginUser;
    }

    static void setLoginUser(LoginUser user) {
        sLoginUser = user;
        EventBus.getDefault().post(new LoginUserChangedEvent(user));
    }
}
