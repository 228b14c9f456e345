/*
 * Asks only for permissions not yet granted and reports a denial with a toast. request stores the
 * rationale in a static field that onResult reads. The text shown is therefore the one from the
 * most recent request, whichever request the result belongs to.
 */
package com.alvatec.ydb.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvatec.ydb.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionUtils {

    // 申请说明，权限被拒绝时提示
    private static String rationale;

    /**
     * 申请尚未获得的权限，结果在Activity.onRequestPermissionsResult中交给onResult
     */
    public static void request(Activity activity, String rationale, int requestCode, String[] permissions) {
        PermissionUtils.rationale = rationale;
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When everything is already granted, no dialog appears and onResult is never reached;
        // asking for two permissions with one granted requests just the other.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 有权限被拒绝时提示申请说明
     */
    public static void onResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        // Stops at the first denied result so the toast shows once; an empty result array, as from
        // a cancelled request, shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(activity, rationale);
                return;
            }
        }
    }
}
