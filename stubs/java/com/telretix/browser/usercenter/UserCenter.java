package com.telretix.browser.usercenter;

/**
 * Stand-in for the user account service (a sign-in service, not rebuilt here): nobody is signed in,
 * so there is no token.
 */
public class UserCenter {

    private static final UserCenter instance = new UserCenter();

    public static UserCenter getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
