/*
 * Generic base for the table DAOs, wrapping an xUtils DbUtils handle with insert-or-update and
 * bulk delete calls that log DbException instead of throwing. The subclass's type argument is read
 * once in the constructor and kept in entityClass for subclass queries.
 */
package com.alvatec.ydb.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * 基础数据库操作类（业务操作）
 *
 */
public class BaseDao<T> {
    /**
     * Subclasses use this as a page size; MessageDao caps its list query at pageSize * 3 + 12 = 72
     * rows.
     */
    public final int pageSize = 20;// 默认查询返回结果数量

    protected DbUtils dbUtils;
    protected Class<T> entityClass;

    @SuppressWarnings("unchecked")
    public BaseDao(DbUtils dbUtils) {
        this.dbUtils = dbUtils;
        // Reads T from the direct superclass's generic signature, so it only works in a subclass
        // that binds T, such as extends BaseDao<LoginTable>.
        this.entityClass = (Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void save(T vo) {
        try {
            // saveOrUpdate inserts a new row or updates an existing one with the same id.
            dbUtils.saveOrUpdate(vo);
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName() + "—>save—>"
                    + e.getMessage());
        }
    }

    public void saveAll(List<T> list) {
        try {
            // A null or empty list returns without touching the database.
            if (list != null && list.size() > 0) {
                dbUtils.saveOrUpdateAll(list);
            }
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName() + "—>saveAll—>"
                    + e.getMessage());
        }
    }

    public void deleteAll(List<T> list) {
        try {
            dbUtils.deleteAll(list);
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>deleteRecords—>" + e.getMessage());
        }
    }
}
