// Stand-in for xUtils' Selector: a query on one entity class, with conditions joined by AND
// (operators "=", "!=" and "in"; "in" takes an array or a collection), an order and a limit.
// Values go into the SQL as "?" parameters, never into its text; booleans become 1/0.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private String orderBy;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where.setLength(0);
        args.clear();
        return and(column, op, value);
    }

    public Selector and(String column, String op, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        String name = "`" + column + "`";
        String operator = op.trim().toLowerCase();
        if ("in".equals(operator)) {
            List<Object> values = new ArrayList<Object>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            where.append(name).append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(toArg(values.get(i)));
            }
            where.append(")");
        } else if ("=".equals(operator) || "!=".equals(operator)) {
            if (value == null) {
                where.append(name).append("=".equals(operator) ? " IS NULL" : " IS NOT NULL");
            } else {
                where.append(name).append(' ').append(operator).append(" ?");
                args.add(toArg(value));
            }
        } else {
            // Operators other than "=", "!=" and "in" throw in this stub, while xUtils' Selector
            // also accepts comparisons such as "<", ">", "like" and "between".
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "`" + column + "`" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The statement "SELECT columns FROM table ..." with "?" for each value in {@link #getArgs()}.
     */
    public String toSql(String columns, String table) {
        // xUtils' Selector builds its SQL in toString() and writes the values into the text, while
        // this stub leaves them as parameters for getArgs.
        StringBuilder sql = new StringBuilder("SELECT ").append(columns)
                .append(" FROM `").append(table).append('`');
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ?");
        }
        return sql.toString();
    }

    public String[] getArgs() {
        List<String> all = new ArrayList<String>(args);
        if (limit >= 0) {
            all.add(String.valueOf(limit));
        }
        return all.toArray(new String[all.size()]);
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }
}
