/*
 * Reads and updates the stored login records. One query finds the row flagged logged in, another
 * finds the one with the latest loginTime, and another looks a user up by name. toggleLoginStatus
 * and resetLoginedStatusExcept change the isLogined flag so one user can be marked logged in and
 * all others cleared. The singleton takes DbManager's handle when the class is first used, so
 * DbManager.init must already have run.
 */
package com.alvatec.ydb.db;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class LoginDao extends BaseDao<LoginTable> {
    private static LoginDao instance = new LoginDao();

    private LoginDao() {
        super(DbManager.getInstance().getDb());
    }

    public static LoginDao getInstance() {
        return instance;
    }

    /**
     * 查询登录成功过的用户信息
     *
     * @return LoginTable 登录用户信息
     */
    public LoginTable getLoginUser() {
        // Stays null when nothing matches or the query fails, so callers can't tell a miss from an
        // error.
        LoginTable loginUser = null;
        try {
            // Takes the first row with isLogined true; if several are flagged, the one returned is
            // up to the database.
            Selector selector = Selector.from(LoginTable.class)
                    .where("isLogined", "=", true);
            loginUser = dbUtils.findFirst(selector);
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>getLoginUser()—>" + e.getMessage());
        }
        return loginUser;
    }

    /**
     * 查询最后一次登录成功过的用户信息
     *
     * @return LoginTable 登录用户信息
     */
    public LoginTable getLastLoginUser() {
        LoginTable loginUser = null;
        try {
            // The true argument sorts loginTime in descending order, so findFirst returns the most
            // recent login whatever its isLogined flag.
            Selector selector = Selector.from(LoginTable.class)
                    .orderBy("loginTime", true);
            loginUser = dbUtils.findFirst(selector);
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>getLoginUser()—>" + e.getMessage());
        }
        return loginUser;
    }

    /**
     * 根据登录名查询用户信息
     *
     * @param loginName 登录名
     * @return LoginTable 登录用户信息
     */
    public LoginTable getUserByLoginName(String loginName) {
        LoginTable loginUser = null;
        try {
            Selector selector = Selector.from(LoginTable.class).where(
                    "loginName", "=", loginName);
            loginUser = dbUtils.findFirst(selector);
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>getLoginUser()—>" + e.getMessage());
        }
        return loginUser;
    }

    /**
     * 切换登录状态
     *
     * @param loginUser 登录用户信息
     */
    public void toggleLoginStatus(LoginTable loginUser) {
        if (loginUser != null) {
            // Flips the flag on the passed object itself, then writes it with saveOrUpdate.
            loginUser.setLogined(!loginUser.isLogined());
            save(loginUser);
        }
    }

    /**
     * 重置登录状态
     *
     * @param loginName 登录用户名信息
     */
    public void resetLoginedStatusExcept(String loginName) {
        try {
            // Selects every user except loginName. Each is set to not logged in and written back
            // in one updateAll call; the named user's row is left as it is.
            Selector selector = Selector.from(LoginTable.class).where("loginName", "!=", loginName);
            List<LoginTable> list = dbUtils.findAll(selector);
            if (list != null) {
                for (LoginTable lt : list) {
                    lt.setLogined(false);
                }
                dbUtils.updateAll(list);
            }
        } catch (DbException e) {
            LogUtils.e("数据库操作异常:" + getClass().getSimpleName()
                    + "—>updateLoginedStatus()—>" + e.getMessage());
        }
    }
}
