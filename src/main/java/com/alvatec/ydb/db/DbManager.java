/*
 * Holds the process-wide DbUtils handle that every DAO singleton picks up when constructed. init
 * must run first; until it succeeds, getDb returns null.
 */
package com.alvatec.ydb.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbManager {
    private static DbUtils db;
    private static DbManager instance = new DbManager();

    private DbManager() {

    }

    public static DbManager getInstance() {
        return instance;
    }

    public DbUtils getDb() {
        return db;
    }

    public void init(Context context, String dbname, int dbversion,
                     Class[] tables, DbUtils.DbUpgradeListener dbUpgradeListener) {
        try {
            // The upgrade listener is handed to DbUtils.create. On DbException the error is only
            // printed, so db keeps its previous value.
            db = DbUtils.create(context, dbname, dbversion, dbUpgradeListener);
            // Transactions are switched on here, and SQL debug logging is switched on in the next
            // step.
            db.configAllowTransaction(true);
            db.configDebug(true);
            if (tables != null) {
                for (Class table : tables) {
                    db.createTableIfNotExist(table);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
