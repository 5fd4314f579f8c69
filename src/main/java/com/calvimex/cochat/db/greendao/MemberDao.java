/*
 * Maps Member objects to rows of the MEMBER table through greenDAO's AbstractDao. createTable
 * defines fourteen columns, bindValues writes fields to statement positions 1 to 14, and the two
 * readEntity methods read cursor positions offset + 0 to offset + 13. Column order, Properties
 * ordinals, bind indexes and cursor offsets must stay aligned. Every field is a nullable object,
 * including access and sex as Integer, so each one is bound only when non-null and read back as
 * null from a NULL column. departmentId is held as a List<Long> and goes through
 * departmentIdConverter to and from its TEXT column.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.converter.CommaString2ListLongConverter;
import com.calvimex.cochat.db.entity.Member;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEMBER".
 */
public class MemberDao extends AbstractDao<Member, Long> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "MEMBER";

    /**
     * Properties of entity Member. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * _id is the only primary-key property, and it drives getKey, hasKey and
         * updateKeyAfterInsert.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        /**
         * Access and Sex use Integer.class rather than int.class, so they may be null, and their
         * INTEGER columns carry no NOT NULL constraint.
         */
        public final static Property Access = new Property(3, Integer.class, "access", false, "ACCESS");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property EasemobId = new Property(5, String.class, "easemobId", false, "EASEMOB_ID");
        public final static Property EasemobPassword = new Property(6, String.class, "easemobPassword", false, "EASEMOB_PASSWORD");
        /**
         * Declared as String.class because the column stores converted text, while the entity
         * field is a List<Long>.
         */
        public final static Property DepartmentId = new Property(7, String.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property CompanyId = new Property(8, Long.class, "companyId", false, "COMPANY_ID");
        /**
         * CompanyTag sits at ordinal 9, between companyId and avatar. Inserting or moving a
         * property shifts every later bind index and cursor offset.
         */
        public final static Property CompanyTag = new Property(9, String.class, "companyTag", false, "COMPANY_TAG");
        public final static Property Avatar = new Property(10, String.class, "avatar", false, "AVATAR");
        public final static Property Email = new Property(11, String.class, "email", false, "EMAIL");
        public final static Property Sex = new Property(12, Integer.class, "sex", false, "SEX");
        public final static Property MoodSign = new Property(13, String.class, "moodSign", false, "MOOD_SIGN");
    }

    /**
     * One instance, shared by bindValues and both readEntity methods, so writing and reading
     * departmentId always use the same converter.
     */
    public final CommaString2ListLongConverter departmentIdConverter = new CommaString2ListLongConverter();

    public MemberDao(DaoConfig config) {
        super(config);
    }

    public MemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "MEMBER" and does
        // nothing when the table exists; with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY lets SQLite choose the row id when _id is
        // unbound, and keeps it from reusing ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"UID\" INTEGER," + // 1: uid
                "\"ACCOUNT\" TEXT," + // 2: account
                "\"ACCESS\" INTEGER," + // 3: access
                "\"NAME\" TEXT," + // 4: name
                "\"EASEMOB_ID\" TEXT," + // 5: easemobId
                "\"EASEMOB_PASSWORD\" TEXT," + // 6: easemobPassword
                "\"DEPARTMENT_ID\" TEXT," + // 7: departmentId
                "\"COMPANY_ID\" INTEGER," + // 8: companyId
                "\"COMPANY_TAG\" TEXT," + // 9: companyTag
                "\"AVATAR\" TEXT," + // 10: avatar
                "\"EMAIL\" TEXT," + // 11: email
                "\"SEX\" INTEGER," + // 12: sex
                "\"MOOD_SIGN\" TEXT);"); // 13: moodSign
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Member entity) {
        // Statements are reused across entities, so clearing first makes each skipped null field
        // NULL instead of leaving the previous member's value bound.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id is left unbound so SQLite assigns a new row id; a set _id targets that
            // exact row.
            stmt.bindLong(1, _id);
        }

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }

        Integer access = entity.getAccess();
        if (access != null) {
            // access is auto-unboxed and widened to long for bindLong. The null check before it
            // avoids the NullPointerException that unboxing null would throw.
            stmt.bindLong(4, access);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String easemobId = entity.getEasemobId();
        if (easemobId != null) {
            stmt.bindString(6, easemobId);
        }

        String easemobPassword = entity.getEasemobPassword();
        if (easemobPassword != null) {
            stmt.bindString(7, easemobPassword);
        }

        List<Long> departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            // A null list leaves the column NULL and is read back as null without the converter;
            // any non-null list, even an empty one, is converted to text.
            stmt.bindString(8, departmentIdConverter.convertToDatabaseValue(departmentId));
        }

        Long companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindLong(9, companyId);
        }

        String companyTag = entity.getCompanyTag();
        if (companyTag != null) {
            stmt.bindString(10, companyTag);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(11, avatar);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            // Same unboxing rule as access: a null sex leaves position 13 NULL.
            stmt.bindLong(13, sex);
        }

        String moodSign = entity.getMoodSign();
        if (moodSign != null) {
            stmt.bindString(14, moodSign);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Member entity) {
        // Wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, which is where this entity's columns begin in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Member readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the Member constructor's parameter order. Two
        // neighbouring String or Long arguments swapped would still compile but load the wrong
        // fields. The converter runs only for a non-null DEPARTMENT_ID.
        return new Member( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // access
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // easemobId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // easemobPassword
            cursor.isNull(offset + 7) ? null : departmentIdConverter.convertToEntityProperty(cursor.getString(offset + 7)), // departmentId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // companyId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // companyTag
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // avatar
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // email
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // sex
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // moodSign
        );
    }

    @Override
    public void readEntity(Cursor cursor, Member entity, int offset) {
        // Refills an existing instance in place with the same rules as the constructor path, so
        // any field whose column is NULL is reset to null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccess(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEasemobId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEasemobPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A NULL column skips the converter and sets null; otherwise the stored text is turned
        // back into the list.
        entity.setDepartmentId(cursor.isNull(offset + 7) ? null : departmentIdConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setCompanyId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCompanyTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAvatar(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSex(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setMoodSign(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    public final Long updateKeyAfterInsert(Member entity, long rowId) {
        // Receives the row id SQLite assigned, so a member inserted with a null _id comes back
        // holding its key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Member entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(Member entity) {
        // Dereferences entity directly, so unlike getKey it must not be called with null.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true enables the update path, which rebinds every column and matches the row
        // by _id.
        return true;
    }
}
