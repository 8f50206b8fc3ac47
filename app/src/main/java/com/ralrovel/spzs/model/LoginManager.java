/*
 * Process-wide singleton holding three login flags in memory only. Unlike UserInfo, nothing here
 * is saved, so every flag is false again after the process restarts.
 */
package com.ralrovel.spzs.model;

/**
 * 当前进程的登录状态
 */
public class LoginManager {

    private static LoginManager instance = null;

    private boolean login = false;
    private boolean logout = false;
    private boolean loginChanged = false;

    /**
     * Created lazily; synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public void setLoginChanged(boolean loginChanged) {
        this.loginChanged = loginChanged;
    }
}
