/*
 * Maps Role objects to rows of the ROLE table through greenDAO's AbstractDao, keyed by a nullable
 * Long _id. createTable lays out the four columns in the order of Properties, bindValues writes an
 * entity into a statement by that order, and both readEntity methods read it back from a cursor
 * starting at a given offset, so the order must match in all three. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity, and getKey and hasKey report it.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.entity.Role;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ROLE".
 */
public class RoleDao extends AbstractDao<Role, Long> {

    /**
     * Same name as the quoted table in createTable; the two must agree.
     */
    public static final String TABLENAME = "ROLE";

    /**
     * Properties of entity Role. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * The primary-key flag marks _id as the key; being a Long, it is null on a Role that has
         * not been inserted yet.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Primitive int, so the column is NOT NULL and is read back without an isNull check;
         * RolePermission is the same.
         */
        public final static Property RoleId = new Property(1, int.class, "roleId", false, "ROLE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property RolePermission = new Property(3, int.class, "rolePermission", false, "ROLE_PERMISSION");
    }

    public RoleDao(DaoConfig config) {
        super(config);
    }

    public RoleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table is already there; without it
        // SQLite fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ROLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ROLE_ID\" INTEGER NOT NULL ," + // 1: roleId
                "\"NAME\" TEXT," + // 2: name
                "\"ROLE_PERMISSION\" INTEGER NOT NULL);"); // 3: rolePermission
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Role entity) {
        // A reused statement keeps earlier values, and skipped nulls below are not rebound;
        // clearing makes them NULL. Example: after a Role named "A", a Role with a null name would
        // otherwise be written as "A".
        stmt.clearBindings();

        Long _id = entity.get_id();
        // A null id stays unbound, so SQLite picks the next row id through AUTOINCREMENT.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getRoleId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getRolePermission());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Role entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Role readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row; with offset 4, _id is read at 4
        // and name at 6.
        return new Role( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getInt(offset + 1), // roleId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3) // rolePermission
        );
    }

    @Override
    public void readEntity(Cursor cursor, Role entity, int offset) {
        // Refills an existing object in place, in the same column order as the constructor call
        // above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoleId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRolePermission(cursor.getInt(offset + 3));
    }

    @Override
    public final Long updateKeyAfterInsert(Role entity, long rowId) {
        // Writing the row id back lets later updates and deletes find the row by key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Role entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    public boolean hasKey(Role entity) {
        return entity.get_id() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets greenDAO update stored rows of this entity by key.
        return true;
    }
}
