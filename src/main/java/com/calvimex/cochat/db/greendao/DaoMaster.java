/*
 * Ties together the DAOs of this schema for greenDAO. The constructor registers each DAO class
 * with AbstractDaoMaster, createAllTables runs each DAO's createTable, and newSession passes the
 * registered configurations to a DaoSession, through which the DAOs are then used. OpenHelper
 * creates all tables when Android first creates the database file.
 */
package com.calvimex.cochat.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs and creates their tables. Version 2 added
 * MEMBER.COMPANY_TAG and the APP_DATA columns that DbHelper adds to older databases.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to AbstractDaoMaster and to OpenHelper. Android's open helper compares it with
     * the version stored in the database file to choose between onCreate and onUpgrade, so it must
     * be raised whenever a table definition changes.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The same nine DAOs appear here and in the constructor. A DAO added to only one list ends
        // up with either no table or no configuration.
        AppDataDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        DepartmentDao.createTable(db, ifNotExists);
        BreakpointUploadDao.createTable(db, ifNotExists);
        VersionDownloadRecordDao.createTable(db, ifNotExists);
        MemberDao.createTable(db, ifNotExists);
        CompanyDao.createTable(db, ifNotExists);
        RoleDao.createTable(db, ifNotExists);
        ChatGroupDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface so both constructors
        // share one setup path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that newSession later hands to the session for
        // that DAO.
        registerDaoClass(AppDataDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(DepartmentDao.class);
        registerDaoClass(BreakpointUploadDao.class);
        registerDaoClass(VersionDownloadRecordDao.class);
        registerDaoClass(MemberDao.class);
        registerDaoClass(CompanyDao.class);
        registerDaoClass(RoleDao.class);
        registerDaoClass(ChatGroupDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per key within a session, so loading the same row twice
        // returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables on a new database; subclasses handle upgrades. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }
}
