/*
 * Maps ChatGroup objects to rows of the CHAT_GROUP table for greenDAO. createTable defines fifteen
 * columns, bindValues writes an entity into a statement by position, and the readEntity pair
 * rebuilds or refills one from a cursor row. Properties, the CREATE TABLE text, the bind indexes
 * and the cursor offsets share one column order, so a column that is added or moved must change in
 * all four places. Four columns are NOT NULL and are always bound from primitive getters. The
 * others are bound only when non-null, and the members list passes through membersConverter as a
 * single TEXT column.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.converter.CommaString2ListLongConverter;
import com.calvimex.cochat.db.entity.ChatGroup;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_GROUP".
 */
public class ChatGroupDao extends AbstractDao<ChatGroup, Long> {

    /**
     * Must equal the quoted table name used in createTable.
     */
    public static final String TABLENAME = "CHAT_GROUP";

    /**
     * Properties of entity ChatGroup. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * The row's primary key, named _id like its column. GroupId is an ordinary nullable column
         * with no uniqueness constraint, so the row key and the group id are separate values.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property EasemobId = new Property(2, String.class, "easemobId", false, "EASEMOB_ID");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Admin = new Property(4, Long.class, "admin", false, "ADMIN");
        public final static Property ReferUid = new Property(5, Long.class, "referUid", false, "REFER_UID");
        public final static Property ReferCompanyId = new Property(6, Long.class, "referCompanyId", false, "REFER_COMPANY_ID");
        public final static Property CreatorId = new Property(7, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(9, String.class, "desc", false, "DESC");
        /**
         * Access, NotDisturb, IsTop and Type use primitive classes to match their NOT NULL
         * columns. They are always bound and are read without a null check.
         */
        public final static Property Access = new Property(10, int.class, "access", false, "ACCESS");
        public final static Property NotDisturb = new Property(11, boolean.class, "notDisturb", false, "NOT_DISTURB");
        public final static Property IsTop = new Property(12, boolean.class, "isTop", false, "IS_TOP");
        public final static Property Type = new Property(13, int.class, "type", false, "TYPE");
        /**
         * Stored as TEXT although the entity holds a List<Long>; membersConverter translates in
         * both directions.
         */
        public final static Property Members = new Property(14, String.class, "members", false, "MEMBERS");
    }

    /**
     * One converter per DAO instance, shared by bindValues and both readEntity forms.
     */
    public final CommaString2ListLongConverter membersConverter = new CommaString2ListLongConverter();

    public ChatGroupDao(DaoConfig config) {
        super(config);
    }

    public ChatGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is the rowid alias and uses AUTOINCREMENT. ACCESS, NOT_DISTURB, IS_TOP and TYPE are
        // NOT NULL, so an insert that left them unbound would fail; that is why bindValues binds
        // them unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"EASEMOB_ID\" TEXT," + // 2: easemobId
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"ADMIN\" INTEGER," + // 4: admin
                "\"REFER_UID\" INTEGER," + // 5: referUid
                "\"REFER_COMPANY_ID\" INTEGER," + // 6: referCompanyId
                "\"CREATOR_ID\" INTEGER," + // 7: creatorId
                "\"NAME\" TEXT," + // 8: name
                "\"DESC\" TEXT," + // 9: desc
                "\"ACCESS\" INTEGER NOT NULL ," + // 10: access
                "\"NOT_DISTURB\" INTEGER NOT NULL ," + // 11: notDisturb
                "\"IS_TOP\" INTEGER NOT NULL ," + // 12: isTop
                "\"TYPE\" INTEGER NOT NULL ," + // 13: type
                "\"MEMBERS\" TEXT);"); // 14: members
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ChatGroup entity) {
        // Nullable fields below are skipped when null. Without clearing, a reused statement would
        // keep the previous group's value at that index instead of NULL.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id leaves index 1 unbound, so an insert lets SQLite choose the rowid, which
            // updateKeyAfterInsert writes back into the entity.
            stmt.bindLong(1, _id);
        }

        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }

        String easemobId = entity.getEasemobId();
        if (easemobId != null) {
            stmt.bindString(3, easemobId);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        Long admin = entity.getAdmin();
        if (admin != null) {
            stmt.bindLong(5, admin);
        }

        Long referUid = entity.getReferUid();
        if (referUid != null) {
            stmt.bindLong(6, referUid);
        }

        Long referCompanyId = entity.getReferCompanyId();
        if (referCompanyId != null) {
            stmt.bindLong(7, referCompanyId);
        }

        Long creatorId = entity.getCreatorId();
        if (creatorId != null) {
            stmt.bindLong(8, creatorId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(10, desc);
        }
        // No null checks are needed for indexes 11 to 14: these getters return primitives and the
        // columns are NOT NULL.
        stmt.bindLong(11, entity.getAccess());
        // Booleans are stored as 1 or 0. For example, notDisturb true and isTop false bind 1 at
        // index 12 and 0 at index 13.
        stmt.bindLong(12, entity.getNotDisturb() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsTop() ? 1L : 0L);
        stmt.bindLong(14, entity.getType());

        List<Long> members = entity.getMembers();
        if (members != null) {
            // Only a non-null list reaches the converter. A null list leaves index 15 unbound, so
            // it is stored as NULL.
            stmt.bindString(15, membersConverter.convertToDatabaseValue(members));
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ChatGroup entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id column at offset; a NULL cell yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatGroup readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from offset + 0 to offset + 14. offset is where this
        // entity's columns begin in the row, so with offset 0 the members list comes from column
        // 14.
        return new ChatGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // easemobId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // admin
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // referUid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // referCompanyId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // creatorId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // desc
            cursor.getInt(offset + 10), // access
            cursor.getShort(offset + 11) != 0, // notDisturb
            cursor.getShort(offset + 12) != 0, // isTop
            cursor.getInt(offset + 13), // type
            cursor.isNull(offset + 14) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 14)) // members
        );
    }

    @Override
    public void readEntity(Cursor cursor, ChatGroup entity, int offset) {
        // Refills an existing entity with the same rules as the constructing form. A NULL cell
        // sets the matching nullable field to null, overwriting what the entity held.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEasemobId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdmin(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setReferUid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setReferCompanyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCreatorId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDesc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // The NOT NULL columns are read directly. getShort(...) != 0 turns a stored 1 or 0 back
        // into a boolean, and any nonzero value counts as true.
        entity.setAccess(cursor.getInt(offset + 10));
        entity.setNotDisturb(cursor.getShort(offset + 11) != 0);
        entity.setIsTop(cursor.getShort(offset + 12) != 0);
        entity.setType(cursor.getInt(offset + 13));
        // A NULL cell gives a null list without calling the converter, mirroring bindValues, so a
        // null list round-trips as null.
        entity.setMembers(cursor.isNull(offset + 14) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 14)));
    }

    @Override
    public final Long updateKeyAfterInsert(ChatGroup entity, long rowId) {
        // rowId equals _id because _id is the INTEGER PRIMARY KEY. Storing it ties the object to
        // its new row for later updates and deletes.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatGroup entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(ChatGroup entity) {
        // A null _id marks a group that has not been inserted yet. The entity itself must be
        // non-null.
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
