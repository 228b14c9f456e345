/*
 * Picks a writable cache directory. getCacheDirectory uses a folder on external storage when
 * isExternalStorageAvailable reports it mounted read-write and the write permission is held.
 * Otherwise it falls back to the app's internal cache directory.
 */
package com.alvatec.ydb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts as usable. Read-only, shared, removed and any other state
        // return false after a debug log.
        String state = Environment.getExternalStorageState();
        // 总是可读可写
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        // 只能读，不能写
        else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            LogUtils.d("SD卡只能读，不能写");
            return false;
        }
        // 正在使用中
        else if (state.equals(Environment.MEDIA_SHARED)) {
            LogUtils.d("SD卡正在使用中");
            return false;
        }
        // 不存在或已经移除
        else if (state.equals(Environment.MEDIA_REMOVED)) {
            LogUtils.d("SD卡已经移除或不存在");
            return false;
        } else {
            LogUtils.d("SD卡已经移除或不存在");
            return false;
        }
    }

    public static File getCacheDirectory(Context context, String typeName) {
        File appCacheDir = null;
        if (isExternalStorageAvailable() && hasWriteExternalPermission(context)) {
            // Builds the path <external root>/<package name>/<typeName>/. The result of mkdirs
            // isn't checked, so the returned directory may not exist.
            appCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/" + typeName + "/");
            if (!appCacheDir.exists()) { // 若不存在，创建目录
                appCacheDir.mkdirs();
            }
        }

        // Internal cache is used only when the external branch was skipped, not when creating the
        // external folder failed.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // Only logs; the method still returns null in this case.
            LogUtils.w("Can't define system cache directory! The app should be re-installed.");
        }

        return appCacheDir;
    }

    /**
     * 检查是否有写SD卡的权限 android.permission.WRITE_EXTERNAL_STORAGE
     *
     * @return true 表示有写SD卡的权限
     */
    private static boolean hasWriteExternalPermission(Context context) {
        // Checks the permission held by the calling process or by this app.
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }
}
