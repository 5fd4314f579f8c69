/*
 * Maps Company objects to rows of the COMPANY table through greenDAO's AbstractDao. createTable
 * defines eight columns, and bindValues writes an entity's fields into a prepared statement at
 * positions 1 to 8. The readEntity methods build or refill an entity from a cursor row starting at
 * a given offset. Nothing maps columns by name, so the column order in createTable, the Properties
 * ordinals, the bind indexes and the cursor offsets must all agree. The admin list is the only
 * field not stored as is: adminConverter turns it into TEXT on write and back into a List<Long> on
 * read.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.converter.CommaString2ListLongConverter;
import com.calvimex.cochat.db.entity.Company;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMPANY".
 */
public class CompanyDao extends AbstractDao<Company, Long> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "COMPANY";

    /**
     * Properties of entity Company. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * _id is the only property flagged as primary key (fourth argument true), and it is the
         * value behind getKey, hasKey and updateKeyAfterInsert.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CompanyId = new Property(1, Long.class, "companyId", false, "COMPANY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CreatorId = new Property(3, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property EasemobId = new Property(4, String.class, "easemobId", false, "EASEMOB_ID");
        public final static Property Desc = new Property(5, String.class, "desc", false, "DESC");
        /**
         * Declared as String.class because the column holds the converted text, while the entity
         * field is a List<Long>.
         */
        public final static Property Admin = new Property(6, String.class, "admin", false, "ADMIN");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
    }

    /**
     * One instance, shared by bindValues and both readEntity methods, so the write and read
     * conversions of admin always go through the same converter.
     */
    public final CommaString2ListLongConverter adminConverter = new CommaString2ListLongConverter();

    public CompanyDao(DaoConfig config) {
        super(config);
    }

    public CompanyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "COMPANY" and
        // does nothing when the table exists; with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY lets SQLite choose the row id when none is
        // bound, and keeps it from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"COMPANY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"COMPANY_ID\" INTEGER," + // 1: companyId
                "\"NAME\" TEXT," + // 2: name
                "\"CREATOR_ID\" INTEGER," + // 3: creatorId
                "\"EASEMOB_ID\" TEXT," + // 4: easemobId
                "\"DESC\" TEXT," + // 5: desc
                "\"ADMIN\" TEXT," + // 6: admin
                "\"AVATAR\" TEXT);"); // 7: avatar
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Company entity) {
        // Statements are reused across entities, so without clearing, a field that is null now
        // would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id is left unbound, so SQLite assigns a new row id; a set _id targets that
            // exact row.
            stmt.bindLong(1, _id);
        }

        Long companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindLong(2, companyId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(4, creatorId);
        }

        String easemobId = entity.getEasemobId();
        if (easemobId != null) {
            stmt.bindString(5, easemobId);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }

        List<Long> admin = entity.getAdmin();
        if (admin != null) {
            // A null list leaves the column NULL, and readEntity turns that back into null without
            // calling the converter; any non-null list, even an empty one, is passed to the
            // converter.
            stmt.bindString(7, adminConverter.convertToDatabaseValue(admin));
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Company entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns begin in the cursor,
        // which is 0 for a plain query on this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Company readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL yields a null field, and the
        // converter is reached only for a non-null ADMIN value.
        return new Company( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // companyId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // creatorId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // easemobId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // desc
            cursor.isNull(offset + 6) ? null : adminConverter.convertToEntityProperty(cursor.getString(offset + 6)), // admin
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // avatar
        );
    }

    @Override
    public void readEntity(Cursor cursor, Company entity, int offset) {
        // Refills an existing instance in place, using the same rules per column as the
        // constructor path, so a field whose column is NULL is reset to null rather than kept.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCompanyId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreatorId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEasemobId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdmin(cursor.isNull(offset + 6) ? null : adminConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    public final Long updateKeyAfterInsert(Company entity, long rowId) {
        // Receives the row id SQLite assigned, so an entity inserted with a null _id comes back
        // holding its key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Company entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(Company entity) {
        // Unlike getKey, this dereferences entity directly, so entity must not be null.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true enables the update path, which binds all values and matches the row by
        // its key.
        return true;
    }
}
