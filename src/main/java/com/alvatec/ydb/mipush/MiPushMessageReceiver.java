/*
 * Logs every push callback it receives and, for command results, keeps the latest successful
 * argument in instance fields. The three message callbacks only log message.toString().
 * onCommandResult picks a branch by command name and treats result code 0 as success. On success
 * it copies the first argument into the matching field (and the second as well for accept-time),
 * then builds a log line from a string resource. onReceiveRegisterResult repeats just the register
 * branch. The fields belong to this receiver instance, so they reflect only the results it has
 * handled.
 */
package com.alvatec.ydb.mipush;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Set from the first command argument when a register result succeeds, in either
     * onCommandResult or onReceiveRegisterResult.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mTopic;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.i("MiPushMessageReceiver onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.i("MiPushMessageReceiver onNotificationMessageClicked is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.i("MiPushMessageReceiver onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.i("MiPushMessageReceiver onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments may be null or shorter than needed; missing positions become null instead of
        // throwing, so a one-element list gives cmdArg1 that element and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        // Each branch checks getResultCode() == 0 for success; on failure nothing is stored and
        // the failure resource is formatted with getReason(), except register, whose failure
        // string takes no argument.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                // getString with only a resource id returns the text unformatted; the branches
                // below pass the just-stored field as the format argument instead.
                log = context.getString(2131689611);
            } else {
                log = context.getString(2131689610);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                log = context.getString(2131689618, mAlias);
            } else {
                log = context.getString(2131689617, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                log = context.getString(2131689628, mAlias);
            } else {
                log = context.getString(2131689627, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                log = context.getString(2131689616, mAccount);
            } else {
                log = context.getString(2131689615, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                log = context.getString(2131689626, mAccount);
            } else {
                log = context.getString(2131689625, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                log = context.getString(2131689621, mTopic);
            } else {
                log = context.getString(2131689620, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                log = context.getString(2131689630, mTopic);
            } else {
                log = context.getString(2131689629, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // accept-time is the only command that reads two arguments, storing them as start
                // and end before formatting both into the log.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(2131689614, mStartTime, mEndTime);
            } else {
                log = context.getString(2131689613, message.getReason());
            }
        } else {
            // An unrecognised command changes no field and logs the reason text as it comes.
            log = message.getReason();
        }
        LogUtils.i("MiPushMessageReceiver onCommandResult is called. " + log);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.i("MiPushMessageReceiver onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        // Same register handling as in onCommandResult; any other command only logs its reason.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                log = context.getString(2131689611);
            } else {
                log = context.getString(2131689610);
            }
        } else {
            log = message.getReason();
        }
        LogUtils.i("MiPushMessageReceiver onReceiveRegisterResult is called. " + log);
    }

}
