// Stand-in for Huawei push's token result: the push token the service gave this app.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final String token;

    TokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
