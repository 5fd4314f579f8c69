/*
 * Maps AppData objects to and from the APP_DATA SQLite table for the greenDAO AbstractDao base
 * class. Properties assigns each field an ordinal, and createTable, both bindValues overloads and
 * both readEntity overloads all rely on that same order of sixteen columns. bindValues writes
 * ordinal n to statement parameter n+1, and readEntity reads ordinal n from cursor column
 * offset+n. Changing a column means changing all five places at once, or values land in the wrong
 * fields. After an insert, updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.entity.AppData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppDataDao extends AbstractDao<AppData, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "APP_DATA";

    /**
     * Each Property's first argument is its column ordinal, which must match its position in
     * createTable. Only _id passes true for the primary-key flag, and the last string is the SQL
     * column name.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property ReferUid = new Property(2, Long.class, "referUid", false, "REFER_UID");
        public final static Property ReferCompanyId = new Property(3, Long.class, "referCompanyId", false, "REFER_COMPANY_ID");
        public final static Property AppName = new Property(4, String.class, "appName", false, "APP_NAME");
        public final static Property AppId = new Property(5, String.class, "appId", false, "APP_ID");
        public final static Property AppUrl = new Property(6, String.class, "appUrl", false, "APP_URL");
        public final static Property AppLogo = new Property(7, String.class, "appLogo", false, "APP_LOGO");
        public final static Property AppMessageLogo = new Property(8, String.class, "appMessageLogo", false, "APP_MESSAGE_LOGO");
        public final static Property AppType = new Property(9, Integer.class, "appType", false, "APP_TYPE");
        public final static Property LinkType = new Property(10, Integer.class, "linkType", false, "LINK_TYPE");
        public final static Property ShowOffline = new Property(11, Integer.class, "showOffline", false, "SHOW_OFFLINE");
        public final static Property AppImAccount = new Property(12, String.class, "appImAccount", false, "APP_IM_ACCOUNT");
        /**
         * These three boolean.class properties are primitives, which is why createTable declares
         * their columns NOT NULL and they are stored as 0 or 1.
         */
        public final static Property IsCommonApp = new Property(13, boolean.class, "isCommonApp", false, "IS_COMMON_APP");
        public final static Property IsTop = new Property(14, boolean.class, "isTop", false, "IS_TOP");
        public final static Property CanDisturb = new Property(15, boolean.class, "canDisturb", false, "CAN_DISTURB");
    }

    public AppDataDao(DaoConfig config) {
        super(config);
    }

    public AppDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS \"APP_DATA\" (", so
     * calling it when the table already exists does not fail; with false, SQLite raises an error
     * in that case.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(constraint).append("\"APP_DATA\" (");
        // An INTEGER PRIMARY KEY column is SQLite's alias for the rowid, so the row id returned by
        // an insert is this column's value, which updateKeyAfterInsert relies on.
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        // ID is NOT NULL because bindValues binds it without a null check and readEntity reads it
        // with getLong and no isNull test.
        builder.append("\"ID\" INTEGER NOT NULL ,");
        builder.append("\"REFER_UID\" INTEGER,");
        builder.append("\"REFER_COMPANY_ID\" INTEGER,");
        builder.append("\"APP_NAME\" TEXT,");
        builder.append("\"APP_ID\" TEXT,");
        builder.append("\"APP_URL\" TEXT,");
        builder.append("\"APP_LOGO\" TEXT,");
        builder.append("\"APP_MESSAGE_LOGO\" TEXT,");
        builder.append("\"APP_TYPE\" INTEGER,");
        builder.append("\"LINK_TYPE\" INTEGER,");
        builder.append("\"SHOW_OFFLINE\" INTEGER,");
        builder.append("\"APP_IM_ACCOUNT\" TEXT,");
        // The boolean columns are NOT NULL because bindValues always writes 1 or 0 for them.
        builder.append("\"IS_COMMON_APP\" INTEGER NOT NULL ,");
        builder.append("\"IS_TOP\" INTEGER NOT NULL ,");
        builder.append("\"CAN_DISTURB\" INTEGER NOT NULL );");
        db.execSQL(builder.toString());
    }

    /**
     * With ifExists true, dropping a table that is not there succeeds quietly; with false, SQLite
     * reports an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Clearing bindings first is needed because null fields are skipped rather than bound. Without
     * it, a value left from the previous entity bound on this statement would be written in place
     * of NULL.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, AppData entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        // When _id is null, parameter 1 stays NULL, and SQLite then assigns a new rowid on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // ID is always bound, with no null check, matching its NOT NULL column.
        stmt.bindLong(2, entity.getId());

        Long referUid = entity.getReferUid();
        if (referUid != null) {
            stmt.bindLong(3, referUid);
        }

        Long referCompanyId = entity.getReferCompanyId();
        if (referCompanyId != null) {
            stmt.bindLong(4, referCompanyId);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(5, appName);
        }

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(6, appId);
        }

        String appUrl = entity.getAppUrl();
        if (appUrl != null) {
            stmt.bindString(7, appUrl);
        }

        String appLogo = entity.getAppLogo();
        if (appLogo != null) {
            stmt.bindString(8, appLogo);
        }

        String appMessageLogo = entity.getAppMessageLogo();
        if (appMessageLogo != null) {
            stmt.bindString(9, appMessageLogo);
        }

        Integer appType = entity.getAppType();
        if (appType != null) {
            stmt.bindLong(10, appType);
        }

        Integer linkType = entity.getLinkType();
        if (linkType != null) {
            stmt.bindLong(11, linkType);
        }

        Integer showOffline = entity.getShowOffline();
        if (showOffline != null) {
            stmt.bindLong(12, showOffline);
        }

        String appImAccount = entity.getAppImAccount();
        if (appImAccount != null) {
            stmt.bindString(13, appImAccount);
        }
        // Booleans become 1L or 0L; for example, isCommonApp true, isTop false and canDisturb true
        // bind 1, 0 and 1 to parameters 14, 15 and 16.
        stmt.bindLong(14, entity.getIsCommonApp() ? 1L : 0L);
        stmt.bindLong(15, entity.getIsTop() ? 1L : 0L);
        stmt.bindLong(16, entity.getCanDisturb() ? 1L : 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload line for line for the raw Android SQLiteStatement
     * type, so any change to one overload has to be made to the other.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, AppData entity) {
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getId());

        Long referUid = entity.getReferUid();
        if (referUid != null) {
            stmt.bindLong(3, referUid);
        }

        Long referCompanyId = entity.getReferCompanyId();
        if (referCompanyId != null) {
            stmt.bindLong(4, referCompanyId);
        }

        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(5, appName);
        }

        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(6, appId);
        }

        String appUrl = entity.getAppUrl();
        if (appUrl != null) {
            stmt.bindString(7, appUrl);
        }

        String appLogo = entity.getAppLogo();
        if (appLogo != null) {
            stmt.bindString(8, appLogo);
        }

        String appMessageLogo = entity.getAppMessageLogo();
        if (appMessageLogo != null) {
            stmt.bindString(9, appMessageLogo);
        }

        Integer appType = entity.getAppType();
        if (appType != null) {
            stmt.bindLong(10, appType);
        }

        Integer linkType = entity.getLinkType();
        if (linkType != null) {
            stmt.bindLong(11, linkType);
        }

        Integer showOffline = entity.getShowOffline();
        if (showOffline != null) {
            stmt.bindLong(12, showOffline);
        }

        String appImAccount = entity.getAppImAccount();
        if (appImAccount != null) {
            stmt.bindString(13, appImAccount);
        }
        stmt.bindLong(14, entity.getIsCommonApp() ? 1L : 0L);
        stmt.bindLong(15, entity.getIsTop() ? 1L : 0L);
        stmt.bindLong(16, entity.getCanDisturb() ? 1L : 0L);
    }

    /**
     * The key is the _id column at ordinal 0, so it is read at offset+0; a NULL there yields a
     * null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset is the index of this entity's first column in the cursor; with offset 0 it reads
     * columns 0 to 15, and a larger offset shifts every read by the same amount. Each nullable
     * column is tested with isNull before reading, because getLong or getInt would give 0 for
     * NULL. The boolean columns count any nonzero value as true, so a stored 2 reads as true. The
     * constructor arguments must stay in AppData's constructor parameter order.
     */
    @Override
    public AppData readEntity(Cursor cursor, int offset) {
        AppData entity = new AppData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // referUid
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // referCompanyId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // appId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // appUrl
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appLogo
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // appMessageLogo
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // appType
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // linkType
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // showOffline
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // appImAccount
                cursor.getShort(offset + 13) != 0, // isCommonApp
                cursor.getShort(offset + 14) != 0, // isTop
                cursor.getShort(offset + 15) != 0 // canDisturb
        );
        return entity;
    }

    /**
     * Fills an existing entity with the same column mapping as the constructor version. Every
     * field is overwritten, including with null, so nothing from the entity's earlier state
     * survives.
     */
    @Override
    public void readEntity(Cursor cursor, AppData entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setReferUid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setReferCompanyId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAppName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAppLogo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAppMessageLogo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLinkType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setShowOffline(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setAppImAccount(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsCommonApp(cursor.getShort(offset + 13) != 0);
        entity.setIsTop(cursor.getShort(offset + 14) != 0);
        entity.setCanDisturb(cursor.getShort(offset + 15) != 0);
    }

    /**
     * Copies the row id SQLite assigned into _id, so the entity can be updated or deleted by key
     * after its first insert; for example, a row id of 42 makes get_id() return 42.
     */
    @Override
    public final Long updateKeyAfterInsert(AppData entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    @Override
    public Long getKey(AppData entity) {
        if (entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this method reads the entity without a null check, so it must be given a
     * non-null entity; it reports false while _id is still unset, as before the first insert.
     */
    @Override
    public boolean hasKey(AppData entity) {
        return entity.get_id() != null;
    }

    /**
     * Returns true, telling the base class that AppData instances may be changed after creation,
     * as the readEntity overload that fills an existing entity and updateKeyAfterInsert both do.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
