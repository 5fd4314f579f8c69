/*
 * Maps Contact objects to rows of the CONTACT table through greenDAO's AbstractDao. createTable
 * defines eighteen columns, bindValues writes fields to statement positions 1 to 18, and
 * readEntity reads them back from cursor positions offset + 0 to offset + 17. Column order,
 * Properties ordinals, bind indexes and cursor offsets must stay in step, since none of them is
 * looked up by name. Unlike the nullable reference fields, isFriend, sex and the three booleans
 * are primitives. Their columns are NOT NULL, they are always bound, and they are read without a
 * null check; booleans are stored as INTEGER 1 or 0.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.entity.Contact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTACT".
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Must match the quoted table name used in createTable.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * _id is the only primary-key property, and it drives getKey, hasKey and
         * updateKeyAfterInsert.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property ReferUid = new Property(2, Long.class, "referUid", false, "REFER_UID");
        /**
         * IsFriend and Sex are declared as int.class, so they have no null state, and their
         * columns are declared NOT NULL to match.
         */
        public final static Property IsFriend = new Property(3, int.class, "isFriend", false, "IS_FRIEND");
        public final static Property EasemobId = new Property(4, String.class, "easemobId", false, "EASEMOB_ID");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property ReferCompanyId = new Property(6, Long.class, "referCompanyId", false, "REFER_COMPANY_ID");
        public final static Property NoteName = new Property(7, String.class, "noteName", false, "NOTE_NAME");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Title = new Property(10, String.class, "title", false, "TITLE");
        public final static Property Phone = new Property(11, String.class, "phone", false, "PHONE");
        public final static Property AllPinyin = new Property(12, String.class, "allPinyin", false, "ALL_PINYIN");
        public final static Property FirstPinyin = new Property(13, String.class, "firstPinyin", false, "FIRST_PINYIN");
        public final static Property Sex = new Property(14, int.class, "sex", false, "SEX");
        /**
         * These three boolean properties are stored in INTEGER columns; bindValues and readEntity
         * carry out the 1 and 0 mapping.
         */
        public final static Property IsTop = new Property(15, boolean.class, "isTop", false, "IS_TOP");
        public final static Property CanDisturb = new Property(16, boolean.class, "canDisturb", false, "CAN_DISTURB");
        public final static Property IsSystemAccount = new Property(17, boolean.class, "isSystemAccount", false, "IS_SYSTEM_ACCOUNT");
    }

    public ContactDao(DaoConfig config) {
        super(config);
    }

    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CONTACT" and
        // does nothing when the table exists; with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite pick _id when none is bound. The NOT NULL constraints on
        // IS_FRIEND, SEX, IS_TOP, CAN_DISTURB and IS_SYSTEM_ACCOUNT mirror the primitive fields,
        // which bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"UID\" INTEGER," + // 1: uid
                "\"REFER_UID\" INTEGER," + // 2: referUid
                "\"IS_FRIEND\" INTEGER NOT NULL ," + // 3: isFriend
                "\"EASEMOB_ID\" TEXT," + // 4: easemobId
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"REFER_COMPANY_ID\" INTEGER," + // 6: referCompanyId
                "\"NOTE_NAME\" TEXT," + // 7: noteName
                "\"NAME\" TEXT," + // 8: name
                "\"EMAIL\" TEXT," + // 9: email
                "\"TITLE\" TEXT," + // 10: title
                "\"PHONE\" TEXT," + // 11: phone
                "\"ALL_PINYIN\" TEXT," + // 12: allPinyin
                "\"FIRST_PINYIN\" TEXT," + // 13: firstPinyin
                "\"SEX\" INTEGER NOT NULL ," + // 14: sex
                "\"IS_TOP\" INTEGER NOT NULL ," + // 15: isTop
                "\"CAN_DISTURB\" INTEGER NOT NULL ," + // 16: canDisturb
                "\"IS_SYSTEM_ACCOUNT\" INTEGER NOT NULL);"); // 17: isSystemAccount
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Contact entity) {
        // Statements are reused across entities, so clearing first makes each unbound nullable
        // field NULL instead of leaving the previous entity's value in place.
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

        Long referUid = entity.getReferUid();
        if (referUid != null) {
            stmt.bindLong(3, referUid);
        }
        // Bound without a null check because isFriend is a primitive int, so position 4 always
        // gets a value, as its NOT NULL column requires.
        stmt.bindLong(4, entity.getIsFriend());

        String easemobId = entity.getEasemobId();
        if (easemobId != null) {
            stmt.bindString(5, easemobId);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }

        Long referCompanyId = entity.getReferCompanyId();
        if (referCompanyId != null) {
            // referCompanyId is a nullable Long like uid and referUid, so a missing value leaves
            // position 7 NULL.
            stmt.bindLong(7, referCompanyId);
        }

        String noteName = entity.getNoteName();
        if (noteName != null) {
            stmt.bindString(8, noteName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(11, title);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(12, phone);
        }

        String allPinyin = entity.getAllPinyin();
        if (allPinyin != null) {
            stmt.bindString(13, allPinyin);
        }

        String firstPinyin = entity.getFirstPinyin();
        if (firstPinyin != null) {
            // Positions 15 to 18 below are the primitive fields, so they are always bound, unlike
            // the nullable ones above.
            stmt.bindString(14, firstPinyin);
        }
        stmt.bindLong(15, entity.getSex());
        // Booleans are written as 1L for true and 0L for false. For example, isTop true,
        // canDisturb false and isSystemAccount false bind 1, 0 and 0 at positions 16, 17 and 18.
        stmt.bindLong(16, entity.getIsTop() ? 1L : 0L);
        stmt.bindLong(17, entity.getCanDisturb() ? 1L : 0L);
        stmt.bindLong(18, entity.getIsSystemAccount() ? 1L : 0L);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Contact entity) {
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
    public Contact readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull first, while the primitive ones at offsets 3 and 14
        // to 17 are read directly, relying on their NOT NULL columns. The booleans are read with
        // getShort and compared to 0, so 1 gives true, 0 gives false, and any other non-zero value
        // also gives true.
        return new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // referUid
            cursor.getInt(offset + 3), // isFriend
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // easemobId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // referCompanyId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // noteName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // title
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // allPinyin
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // firstPinyin
            cursor.getInt(offset + 14), // sex
            cursor.getShort(offset + 15) != 0, // isTop
            cursor.getShort(offset + 16) != 0, // canDisturb
            cursor.getShort(offset + 17) != 0 // isSystemAccount
        );
    }

    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Refills an existing instance in place with the same rules as the constructor path;
        // nullable fields whose column is NULL are reset to null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setReferUid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setIsFriend(cursor.getInt(offset + 3));
        entity.setEasemobId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReferCompanyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setNoteName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTitle(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhone(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAllPinyin(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFirstPinyin(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSex(cursor.getInt(offset + 14));
        // The same non-zero test as the constructor path turns the stored 1 or 0 back into true or
        // false.
        entity.setIsTop(cursor.getShort(offset + 15) != 0);
        entity.setCanDisturb(cursor.getShort(offset + 16) != 0);
        entity.setIsSystemAccount(cursor.getShort(offset + 17) != 0);
    }

    @Override
    public final Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Receives the row id SQLite assigned, so a contact inserted with a null _id comes back
        // holding its key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Contact entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(Contact entity) {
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
