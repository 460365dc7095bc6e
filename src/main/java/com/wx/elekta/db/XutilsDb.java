/*
 * Gives out one shared xUtils DbManager for elekta.db, version 1, with transactions allowed. It is
 * reopened when x.app() no longer matches the Application it was opened under, closing the old
 * manager first.
 */
package com.wx.elekta.db;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 本地答案数据库
 */
public class XutilsDb {
    private static DbManager mDbManager;
    // 打开 mDbManager 时的 Application；换了 Application（新进程）就重新打开
    private static Object mApp;

    public static synchronized DbManager getDbManager() {
        // Synchronized, so concurrent first calls open a single manager.
        if (mDbManager == null || mApp != x.app()) {
            if (mDbManager != null) {
                try {
                    mDbManager.close();
                } catch (Exception e) {
                    // A failed close is logged and the new manager is opened anyway.
                    e.printStackTrace();
                }
            }
            DbManager.DaoConfig config = new DbManager.DaoConfig()
                    .setDbName("elekta.db")
                    .setDbVersion(1)
                    .setAllowTransaction(true);
            mDbManager = x.getDb(config);
            mApp = x.app();
        }
        return mDbManager;
    }
}
