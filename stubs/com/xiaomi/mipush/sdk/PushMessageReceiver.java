// Stand-in for the MiPush SDK's receiver base: a BroadcastReceiver that the app subclasses and
// names in its manifest. MiPushClient sends it each command result; onReceive hands a registration
// result to onReceiveRegisterResult and every result to onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message =
                (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND_MESSAGE);
        if (message == null) {
            return;
        }
        // Only command results are ever sent here, so the message callbacks below are never called
        // in this stub, while the SDK's receiver also delivers pushed messages to them.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            onReceiveRegisterResult(context, message);
        }
        onCommandResult(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
