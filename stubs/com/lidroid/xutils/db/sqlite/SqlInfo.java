// Stand-in for xUtils' SqlInfo: an SQL statement with the values of its "?" parameters, for
// DbUtils.execNonQuery.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs;
    }
}
