package com.calvimex.cochat.testing;

import com.calvimex.appbase.IApplication;
import com.calvimex.cochat.db.DbHelper;
import com.calvimex.cochat.db.DbManager;
import com.calvimex.cochat.db.greendao.DaoMaster;

/**
 * DbManager is a process-wide singleton; each test's application gets a fresh data.db in it.
 */
public final class TestDb {
    private TestDb() {
    }

    public static void reset() {
        DbManager db = DbManager.getInstance();
        db.dbHelper.close();
        db.dbHelper = new DbHelper(IApplication.application, DbManager.DB_NAME);
        db.mDaoMaster = new DaoMaster(db.getWritableDatabase());
        db.mDaoSession = db.mDaoMaster.newSession();
    }
}
