// Stand-in for the Huawei push service connection (a push service that cannot be reached here).
// It keeps, for this process, whether the app is connected and its token (made once, then kept);
// calls that need the connection answer ERROR_NOT_CONNECTED without it.
package com.huawei.hms.support.api.push;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class PushClient {
    public static final int SUCCESS = 0;
    public static final int ERROR_NOT_CONNECTED = 1;

    private static String token;

    private final Context context;
    private boolean connected;

    public PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public int connect(Activity activity) {
        connected = activity != null && context != null;
        return connected ? SUCCESS : ERROR_NOT_CONNECTED;
    }

    public boolean isConnected() {
        return connected;
    }

    public TokenResult getToken() {
        if (!connected) {
            return new TokenResult(null);
        }
        synchronized (PushClient.class) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return new TokenResult(token);
        }
    }

    public int enableReceiveMsg(boolean enabled) {
        if (!connected) {
            return ERROR_NOT_CONNECTED;
        }
        return SUCCESS;
    }

    public void disconnect() {
        connected = false;
    }
}
