/*
 * Data access for messages, always scoped to the name AuthApi reports as logged in and filtered by
 * one or more msgType values. Deletion is soft: rows get isDeleted = 1 and stay in the table. Read
 * state is tracked in isRead. The list, count and latest-message queries skip soft-deleted rows,
 * while getLatestMsgTime and markReadByTypes do not filter on isDeleted. Every method logs
 * failures and returns null, 0 or nothing.
 */
package com.alvatec.ydb.db;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.alvatec.ydb.api.AuthApi;

import java.util.List;

public class MessageDao extends BaseDao<MessageTable> {
    private static MessageDao instance = new MessageDao();

    private MessageDao() {
        super(DbManager.getInstance().getDb());
    }

    public static MessageDao getInstance() {
        return instance;
    }

    public List<MessageTable> findByTypes(String... types) {
        try {
            String loginName = AuthApi.getInstance().getLoginName();

            // Returns at most 72 rows (pageSize * 3 + 12), newest insertion id first. On
            // DbException it returns null, not an empty list.
            Selector selector = Selector.from(entityClass)
                    .where("msgType", "in", types)
                    .and("username", "=", loginName)
                    .and("isDeleted","=","0")
                    .orderBy("_id", true).limit(pageSize * 3 + 12);
            return  dbUtils.findAll(selector);
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>findAll—>" + e.getMessage());
            return null;
        }
    }

    /**
     * Overrides the base hard delete with a soft delete. Each message gets isDeleted = 1 and only
     * that column is written back.
     */
    @Override
    public void deleteAll(List<MessageTable> list) {
        try {
            if (list != null) {
                for (MessageTable msg : list) {
                    msg.setIsDeleted(1);
                }
            }
            dbUtils.updateAll(list, "isDeleted");
        } catch (Exception e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>updateUnReadStatus—>" + e.getMessage());
        }
    }

    /**
     * Marks the signed-in user's messages of the given types deleted.
     */
    public void markDeletedByTypes(String... types) {
        // Builds a quoted IN list by hand. For instance, types "a" and "b" produce ('a','b'), and
        // single quotes inside a value are doubled. The login name is bound as a query parameter.
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        for (int i = 0; i < types.length; i++) {
            sb.append("'");
            // 转义单引号，防止SQL注入
            sb.append(types[i] == null ? null : types[i].replace("'", "''"));
            sb.append("'");
            if (i != types.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        try {
            // Issues one UPDATE against t_message, with no entity objects loaded.
            dbUtils.execNonQuery(new SqlInfo("update t_message set isDeleted = '1' where msgType in "
                    + sb + " and username = ?", AuthApi.getInstance().getLoginName()));
        } catch (Exception e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>updateUnReadStatus—>" + e.getMessage());
        }
    }

    public long countUnread(String... types) {
        try {
            String loginName = AuthApi.getInstance().getLoginName();
            // Counts rows that are unread and not deleted. It returns 0 both when there are none
            // and when the query throws.
            Selector selector = Selector.from(entityClass)
                    .where("msgType", "in", types)
                    .and("username", "=", loginName)
                    .and("isDeleted","=","0")
                    .and("isRead", "=", "0");
            return dbUtils.count(selector);
        } catch (Exception e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>getUnReadCount—>" + e.getMessage());
        }
        return 0;
    }

    public String getLatestMsgTime(String... types) {
        try {
            String loginName = AuthApi.getInstance().getLoginName();
            // Unlike getLatestMessage, this also picks up soft-deleted messages, so the time can
            // come from a message the list no longer shows.
            Selector selector = Selector.from(entityClass)
                    .where("msgType", "in", types)
                    .and("username", "=", loginName).orderBy("msgTime", true);
            MessageTable message = dbUtils.findFirst(selector);
            return message != null ? message.getMsgTime() : null;
        } catch (Exception e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>getLatestMessage—>" + e.getMessage());
        }
        return null;
    }

    public MessageTable getLatestMessage(String... types) {
        try {
            String loginName = AuthApi.getInstance().getLoginName();
            // msgTime descending; the first row is the newest message that isn't deleted, or null.
            Selector selector = Selector.from(entityClass)
                    .where("msgType", "in", types)
                    .and("username", "=", loginName)
                    .and("isDeleted","=","0")
                    .orderBy("msgTime", true);
            return dbUtils.findFirst(selector);
        } catch (Exception e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>getLatestMessage—>" + e.getMessage());
        }
        return null;
    }

    public void markReadByTypes(String... types) {
        try {
            String loginName = AuthApi.getInstance().getLoginName();
            // Loads the unread rows, sets isRead to 1 in memory, then writes only the isRead
            // column. Deleted messages are included.
            Selector selector = Selector.from(entityClass)
                    .where("msgType", "in", types)
                    .and("username", "=", loginName)
                    .and("isRead", "=", "0");
            List<MessageTable> list = dbUtils.findAll(selector);
            if (list != null) {
                for (MessageTable msg : list) {
                    msg.setIsRead(1);
                }
            }
            dbUtils.updateAll(list, "isRead");
        } catch (Exception e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>updateUnReadStatus—>" + e.getMessage());
        }
    }
}
