/*
 * Carries the user passed to LoginStatus when the current user changes.
 */
package com.duowan.login;

public class LoginUserChangedEvent {
    public final LoginUser loginUser;

    public LoginUserChangedEvent(LoginUser loginUser) {
        this.loginUser = loginUser;
    }
}
