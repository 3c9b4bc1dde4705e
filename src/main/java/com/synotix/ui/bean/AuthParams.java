package com.synotix.ui.bean;

/**
 * The user name and password that a request to the record server carries.
 */
public class AuthParams {
    private String userName;
    private String userPwd;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }
}
