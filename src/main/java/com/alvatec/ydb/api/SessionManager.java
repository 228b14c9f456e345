/*
 * Keeps the session cookie string in app preferences under the key "cookies", using the
 * application context. The value therefore survives restarts, and every requester reads the same
 * value when it builds its headers.
 */
package com.alvatec.ydb.api;

import com.alvatec.ydb.ui.BaseApplication;
import com.alvatec.ydb.util.PreferenceUtils;

public class SessionManager {
    private static SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public String getCookie(){
        // The third argument is the default, so with nothing saved an empty string is returned and
        // requests send an empty Cookie header.
        return PreferenceUtils.getString(BaseApplication.appContext,"cookies","");
    }

    public void setCookie(String cookie){
        PreferenceUtils.saveString(BaseApplication.appContext,"cookies",cookie);
    }

    public void clear(){
        // After this, getCookie falls back to the empty default.
        PreferenceUtils.remove(BaseApplication.appContext,"cookies");
    }
}
