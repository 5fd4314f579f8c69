/*
 * Opens the app database through greenDAO's DaoMaster.OpenHelper. On a schema version change it
 * first creates any missing tables, then lets MemberManager and AppManager adjust the MEMBER and
 * APP_DATA tables, given the old version.
 */
package com.calvimex.cochat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvimex.cochat.db.greendao.DaoMaster;
import com.calvimex.cochat.db.manager.AppManager;
import com.calvimex.cochat.db.manager.MemberManager;

import org.greenrobot.greendao.database.Database;

/**
 * 自定义DB帮助类集中处理数据库升级等管理, 继承自DaoMaster.OpenHelper抽象类
 */
public class DbHelper extends DaoMaster.OpenHelper {
  public DbHelper(final Context context, final String name) {
    super(context, name);
  }

  public DbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory) {
    super(context, name, factory);
  }

  /** 数据库版本升级时调用 */
  @Override
  public void onUpgrade(
          final Database db,
          final int oldVersion,
          final int newVersion
  ) {
    // 创建尚不存在的表
    DaoMaster.createAllTables(db, true);

    // 根据使用的manager分别进行表结构更新
    MemberManager.INSTANCE.updateTable(db, oldVersion, "MEMBER");
    // Both update calls run after createAllTables(db, true), which adds only tables that are
    // absent and leaves existing tables and rows in place.
    AppManager.INSTANCE.updateTable(db, oldVersion, "APP_DATA");
  }
}
