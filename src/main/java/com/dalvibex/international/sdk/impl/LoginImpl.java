package com.dalvibex.international.sdk.impl;

import com.dalvibex.international.sdk.bean.UserInfo;

/**
 * Hands login results from the SDK's windows and requests to the game's LoginListener.
 */
public class LoginImpl {

    /**
     * Set once a third-party (Facebook or Google) login succeeds; later windows then send the
     * Facebook nickname.
     */
    public static boolean isFacebook = false;
    private static LoginImpl instance;
    private LoginListener loginListener;
    private boolean isVisitor;

    public static synchronized LoginImpl getInstance() {
        if (instance == null) {
            instance = new LoginImpl();
        }
        return instance;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void loginSuccess(UserInfo userInfo, boolean isShowFloat) {
        if (loginListener != null) {
            loginListener.onLoginSuccess(userInfo, isShowFloat);
        }
    }

    public void loginFailed(String errorMsg) {
        if (loginListener != null) {
            loginListener.onLoginFailed(errorMsg);
        }
    }

    public void logoutSuccess() {
        if (loginListener != null) {
            loginListener.onLogout();
        }
    }

    public void setTokenInVail() {
        if (loginListener != null) {
            loginListener.onTokenInvalid();
        }
    }

    public void bindAccountSucc(String type) {
        if (loginListener != null) {
            loginListener.onBindAccount(type);
        }
    }

    /**
     * isGuest is the page's "1" for a guest account.
     */
    public void setIsVisitor(String isGuest) {
        isVisitor = "1".equals(isGuest);
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public interface LoginListener {

        void onLoginSuccess(UserInfo userInfo, boolean isShowFloat);

        void onLoginFailed(String errorMsg);

        void onLogout();

        void onTokenInvalid();

        void onBindAccount(String type);
    }
}
