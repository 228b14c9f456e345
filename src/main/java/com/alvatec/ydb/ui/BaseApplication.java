/*
 * Sets up the application process. It stores a static application context, turns on AppInfoHelper
 * and registers for push with HMS or Xiaomi depending on the device. It then starts RequestManager
 * and opens the database at version 2 with the message and login tables. onTerminate releases HMS
 * only on HMS devices, matching the branch taken at start-up.
 */
package com.alvatec.ydb.ui;

import android.app.Application;
import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.alvatec.ydb.api.AppInfoHelper;
import com.alvatec.ydb.db.DbManager;
import com.alvatec.ydb.db.LoginTable;
import com.alvatec.ydb.db.MessageTable;
import com.alvatec.ydb.hms.HmsPushHelper;
import com.alvatec.ydb.volley.RequestManager;
import com.xiaomi.mipush.sdk.MiPushClient;

public class BaseApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context is set first so that helpers initialised below can already use it.
        appContext = this;
        AppInfoHelper.getInstance().setEnabled(true);
        // HMS push when available, otherwise Xiaomi push
        if (AppInfoHelper.getInstance().isHmsDevice()) {
            HmsPushHelper.init(this);
        } else {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        RequestManager.init(this);
        // upgradeListener is a field initializer, so it is already set when onCreate passes it
        // here.
        DbManager.getInstance().init(appContext, "db_ydb", 2, new Class[]{MessageTable.class, LoginTable.class}, upgradeListener);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (AppInfoHelper.getInstance().isHmsDevice()) {
            HmsPushHelper.release();
        }
    }


    private DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            if (oldVersion < newVersion) {
                // Only an upgrade from version 1 adds the isDeleted column to t_message; other
                // starting versions change nothing.
                switch (oldVersion) {
                    case 1:
                        try {
                            db.execNonQuery("ALTER TABLE 't_message' ADD 'isDeleted' integer ");
                        } catch (DbException e) {
                            // A failed ALTER is only logged, and the upgrade carries on.
                            LogUtils.e("数据库升级修改表结构失败 error = " + e.getMessage());
                        }
                        break;
                }
            }
        }
    };
}
