/*
 * Gives the whole process one database entry point. The holder class builds a single DbManager on
 * the first getInstance call, and its constructor opens a writable database through DbHelper. That
 * database is wrapped in the DaoMaster and DaoSession that callers fetch through the getters.
 */
package com.calvimex.cochat.db;

import android.database.sqlite.SQLiteDatabase;

import com.calvimex.appbase.IApplication;
import com.calvimex.cochat.db.greendao.DaoMaster;
import com.calvimex.cochat.db.greendao.DaoSession;

/**
 * 数据库管理类, 单例模式
 */
public class DbManager {
  /** 是否加密 */
  public static final boolean ENCRYPTED = true;

  /** 数据库名称 */
  public static final String DB_NAME = "data.db";

  public DbManager mDbManager;

  /** 数据库管理器 */
  public DaoMaster mDaoMaster;
  public DaoSession mDaoSession;

  /**
   * Field initializers run before the constructor body, so this helper exists when the constructor
   * calls getWritableDatabase. IApplication.application must hold the application Context by the
   * first getInstance call, because opening the database uses it.
   */
  public DbHelper dbHelper =
          new DbHelper(IApplication.application, DB_NAME);

  public static class SingletonHolder {
    public static final DbManager INSTANCE = new DbManager();
  }

  public static DbManager getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public DaoMaster getDaoMaster() {
    return mDaoMaster;
  }

  public DaoSession getDaoSession() {
    return mDaoSession;
  }

  public SQLiteDatabase getReadableDatabase() {
    return dbHelper.getReadableDatabase();
  }

  public SQLiteDatabase getWritableDatabase() {
    return dbHelper.getWritableDatabase();
  }

  private DbManager() {
    mDaoMaster = new DaoMaster(getWritableDatabase());
    mDaoSession = mDaoMaster.newSession();
  }
}
