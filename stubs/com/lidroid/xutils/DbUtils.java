// Stand-in for xUtils' DbUtils: a small ORM on Android's SQLite. An entity class maps to one
// table (@Table), its @Id field to an INTEGER PRIMARY KEY AUTOINCREMENT column, and every other
// non-static, non-transient field (String, int, long, boolean, double, float and their boxes) to a
// column named after the field. Booleans are stored as 1/0. Values always go to SQLite as bound
// parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
    private static final String TAG = "DbUtils";

    /**
     * Called from {@link #create} when the stored database version is older than the requested
     * one; the new version is stored after it returns.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<Class<?>, Entity>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * In xUtils, DbUtils keeps one instance per database name and returns it again, and a version
     * change with no listener drops all tables. This stub opens a new instance on every call, only
     * raises the version, and drops nothing when the listener is null.
     */
    public static DbUtils create(Context context, String dbName, int version,
                                 DbUpgradeListener listener) {
        SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        DbUtils db = new DbUtils(database);
        int oldVersion = database.getVersion();
        if (oldVersion < version) {
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, version);
            }
            database.setVersion(version);
        }
        return db;
    }

    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Entity entity = entity(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `")
                .append(entity.table).append("` (`").append(entity.idColumn)
                .append("` INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < entity.columns.size(); i++) {
            sql.append(", `").append(entity.columns.get(i)).append("` ")
                    .append(sqlType(entity.fields.get(i).getType()));
        }
        execNonQuery(sql.append(')').toString());
    }

    /**
     * xUtils creates the entity's table first if it is missing; this stub does not, so saving into
     * a missing table ends in a DbException.
     */
    public void saveOrUpdate(Object item) throws DbException {
        try {
            save(item);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * As with saveOrUpdate, xUtils creates a missing table before saving; this stub does not.
     */
    public void saveOrUpdateAll(List<?> items) throws DbException {
        if (items == null || items.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object item : items) {
                save(item);
            }
            commit();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    /**
     * Writes the given columns (all columns when none are given) of each item to its row, found
     * by id.
     */
    public void updateAll(List<?> items, String... columns) throws DbException {
        if (items == null || items.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object item : items) {
                Entity entity = entity(item.getClass());
                ContentValues values = entity.values(item,
                        columns == null || columns.length == 0 ? entity.columns : Arrays.asList(columns));
                log("UPDATE " + entity.table + " " + values.keySet());
                database.update("`" + entity.table + "`", values, "`" + entity.idColumn + "` = ?",
                        new String[]{String.valueOf(entity.getId(item))});
            }
            commit();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    public void deleteAll(List<?> items) throws DbException {
        if (items == null || items.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object item : items) {
                Entity entity = entity(item.getClass());
                log("DELETE FROM " + entity.table + " id=" + entity.getId(item));
                database.delete("`" + entity.table + "`", "`" + entity.idColumn + "` = ?",
                        new String[]{String.valueOf(entity.getId(item))});
            }
            commit();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            end();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector.limit(1));
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /**
     * xUtils returns null here when the entity's table does not exist; this stub runs the query
     * and throws a DbException instead.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector);
    }

    /**
     * xUtils gives 0 when the table does not exist; this stub throws a DbException.
     */
    public long count(Selector selector) throws DbException {
        Entity entity = entity(selector.getEntityType());
        String sql = selector.toSql("COUNT(*)", entity.table);
        log(sql);
        try {
            return DatabaseUtils.longForQuery(database, sql, selector.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        log(sql);
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        log(sqlInfo.getSql());
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private List<Object> query(Selector selector) throws DbException {
        Entity entity = entity(selector.getEntityType());
        String sql = selector.toSql("*", entity.table);
        log(sql);
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selector.getArgs());
            while (cursor.moveToNext()) {
                result.add(entity.read(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Inserts a new row (id 0 or null), or replaces the row with the item's id. */
    private void save(Object item) throws DbException {
        Entity entity = entity(item.getClass());
        ContentValues values = entity.values(item, entity.columns);
        long id = entity.getId(item);
        if (id == 0) {
            log("INSERT INTO " + entity.table + " " + values.keySet());
            entity.setId(item, database.insertOrThrow("`" + entity.table + "`", null, values));
        } else {
            values.put(entity.idColumn, id);
            log("REPLACE INTO " + entity.table + " " + values.keySet());
            database.replaceOrThrow("`" + entity.table + "`", null, values);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void commit() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private static Entity entity(Class<?> type) throws DbException {
        Entity entity = ENTITIES.get(type);
        if (entity == null) {
            entity = new Entity(type);
            ENTITIES.put(type, entity);
        }
        return entity;
    }

    /**
     * xUtils also maps other types, such as Date, byte[], short, byte and char, through its
     * converters; this stub accepts only the types below and throws for any other field, so such
     * an entity fails when its mapping is built.
     */
    private static String sqlType(Class<?> type) throws DbException {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class
                || type == Float.class) {
            return "REAL";
        }
        throw new DbException("unsupported column type " + type.getName());
    }

    /** How one entity class maps to its table. */
    private static class Entity {
        final Class<?> type;
        final String table;
        Field idField;
        String idColumn;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        Entity(Class<?> type) throws DbException {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            this.table = table != null && table.name().length() > 0
                    ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Id id = field.getAnnotation(Id.class);
                    if (id != null) {
                        idField = field;
                        idColumn = id.column().length() > 0 ? id.column() : field.getName();
                        continue;
                    }
                    sqlType(field.getType());
                    fields.add(field);
                    columns.add(field.getName());
                }
            }
            // xUtils falls back to a field named id or _id when no field has @Id; this stub
            // requires @Id and throws otherwise.
            if (idField == null) {
                throw new DbException("no @Id field in " + type.getName());
            }
        }

        long getId(Object item) throws DbException {
            try {
                Object id = idField.get(item);
                return id == null ? 0 : ((Number) id).longValue();
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setId(Object item, long id) throws DbException {
            try {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    idField.set(item, (int) id);
                } else {
                    idField.set(item, id);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        ContentValues values(Object item, List<String> names) throws DbException {
            ContentValues values = new ContentValues();
            for (String name : names) {
                int index = columns.indexOf(name);
                if (index < 0) {
                    throw new DbException("no column " + name + " in " + table);
                }
                Object value;
                try {
                    value = fields.get(index).get(item);
                } catch (IllegalAccessException e) {
                    throw new DbException(e);
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, ((Number) value).longValue());
                }
            }
            return values;
        }

        Object read(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object item = constructor.newInstance();
                int idIndex = cursor.getColumnIndex(idColumn);
                if (idIndex >= 0) {
                    setId(item, cursor.getLong(idIndex));
                }
                for (int i = 0; i < fields.size(); i++) {
                    int index = cursor.getColumnIndex(columns.get(i));
                    if (index < 0) {
                        continue;
                    }
                    Field field = fields.get(i);
                    Class<?> t = field.getType();
                    if (cursor.isNull(index)) {
                        if (!t.isPrimitive()) {
                            field.set(item, null);
                        }
                    } else if (t == String.class) {
                        field.set(item, cursor.getString(index));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(item, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(item, cursor.getLong(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(item, cursor.getInt(index) != 0);
                    } else if (t == double.class || t == Double.class) {
                        field.set(item, cursor.getDouble(index));
                    } else {
                        field.set(item, cursor.getFloat(index));
                    }
                }
                return item;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }
}
