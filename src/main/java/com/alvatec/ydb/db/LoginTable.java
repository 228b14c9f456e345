/*
 * Row of the t_login table for one account that has signed in, keeping its login name, optional
 * saved password, token, the raw login JSON, the remember and logged-in flags and the last login
 * time.
 */
package com.alvatec.ydb.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 登录过的用户
 */
@Table(name = "t_login")
public class LoginTable {

    /**
     * Local primary key stored in column _id; the other fields carry no column annotation and take
     * default column names.
     */
    @Id(column = "_id")
    private int id;
    private String loginName;
    private String loginPass;  //记住密码时保存，否则为空
    private String token;
    private String loginJson;  //登录返回的json
    private boolean isRemember;
    private boolean isLogined;
    /**
     * Stored as text; ordering rows by this column sorts them by time only because the format runs
     * from year down to second.
     */
    private String loginTime;  //yyyy-MM-dd HH:mm:ss

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPass() {
        return loginPass;
    }

    public void setLoginPass(String loginPass) {
        this.loginPass = loginPass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginJson() {
        return loginJson;
    }

    public void setLoginJson(String loginJson) {
        this.loginJson = loginJson;
    }

    public boolean isRemember() {
        return isRemember;
    }

    public void setRemember(boolean remember) {
        isRemember = remember;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
