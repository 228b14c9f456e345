// Stand-in for the MiPush SDK's client (a push service that cannot be reached here). It keeps the
// app's push state in this process (registration id, alias, paused) and reports the result of each
// command, as the push service would, to the app's own PushMessageReceiver subclasses named in the
// manifest: an explicit broadcast carrying a MiPushCommandMessage.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    static final String EXTRA_COMMAND_MESSAGE = "mipush_command_message";

    private static final String TAG = "MiPushClient";
    private static final long RESULT_OK = 0;
    private static final long RESULT_ERROR = 1;

    private static String regId;
    private static String alias;
    private static boolean paused;

    private MiPushClient() {
    }

    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            deliver(context, COMMAND_REGISTER, RESULT_ERROR, "app id or app key missing");
            return;
        }
        if (regId == null) {
            // The id here is a random one held only in this static field, so a new process gets a
            // new id, while the real push service assigns the registration id.
            regId = UUID.randomUUID().toString();
        }
        deliver(context, COMMAND_REGISTER, RESULT_OK, null, regId);
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (regId == null) {
            deliver(context, COMMAND_SET_ALIAS, RESULT_ERROR, "not registered", alias);
        } else if (TextUtils.isEmpty(alias)) {
            deliver(context, COMMAND_SET_ALIAS, RESULT_ERROR, "empty alias", alias);
        } else {
            MiPushClient.alias = alias;
            deliver(context, COMMAND_SET_ALIAS, RESULT_OK, null, alias);
        }
    }

    /** Pausing leaves an empty time window in which messages are accepted. */
    public static synchronized void pausePush(Context context, String category) {
        setPaused(context, true);
    }

    public static synchronized void resumePush(Context context, String category) {
        setPaused(context, false);
    }

    /** Ends the registration; the alias goes with it. No result is reported. */
    public static synchronized void unregisterPush(Context context) {
        regId = null;
        alias = null;
        paused = false;
    }

    private static void setPaused(Context context, boolean pause) {
        if (regId == null) {
            deliver(context, COMMAND_SET_ACCEPT_TIME, RESULT_ERROR, "not registered");
            return;
        }
        paused = pause;
        deliver(context, COMMAND_SET_ACCEPT_TIME, RESULT_OK, null,
                "00:00", paused ? "00:00" : "23:59");
    }

    private static void deliver(Context context, String command, long resultCode, String reason,
                                String... arguments) {
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                Arrays.asList(arguments), resultCode, reason);
        Log.i(TAG, message.toString() + " alias=" + alias + " paused=" + paused);
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            return;
        }
        if (info.receivers == null) {
            return;
        }
        for (ActivityInfo receiver : info.receivers) {
            String name = receiver.name.startsWith(".")
                    ? context.getPackageName() + receiver.name : receiver.name;
            try {
                Class<?> type = Class.forName(name, false, context.getClassLoader());
                if (!PushMessageReceiver.class.isAssignableFrom(type)) {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), name);
            intent.putExtra(EXTRA_COMMAND_MESSAGE, message);
            context.sendBroadcast(intent);
        }
    }
}
