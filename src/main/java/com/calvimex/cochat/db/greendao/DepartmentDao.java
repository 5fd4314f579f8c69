/*
 * Maps Department objects to rows of the DEPARTMENT table and back for greenDAO. One column order
 * ties the class together: the Properties ordinals, the CREATE TABLE column list, the bind indexes
 * (ordinal plus one) and the cursor offsets (row offset plus ordinal) all follow the same ten
 * positions. Adding or moving a column therefore means changing every one of them. Three
 * List<Long> fields are stored as TEXT, each through its own converter. The key is the
 * autoincrement _id, which is written back to the entity after insert.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.converter.CommaString2ListLongConverter;
import com.calvimex.cochat.db.entity.Department;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEPARTMENT".
*/
public class DepartmentDao extends AbstractDao<Department, Long> {

    /**
     * The table name used by the base DAO when it builds its own statements; it must match the
     * name in createTable and dropTable.
     */
    public static final String TABLENAME = "DEPARTMENT";

    /**
     * Properties of entity Department.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and only _id is marked as primary key. Query
         * builders use the last argument as the column name, so it must match the CREATE TABLE
         * text exactly.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property DepartmentId = new Property(1, Long.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property CreatorId = new Property(2, Long.class, "creatorId", false, "CREATOR_ID");
        public final static Property ReferUid = new Property(3, Long.class, "referUid", false, "REFER_UID");
        public final static Property ReferCompanyId = new Property(4, Long.class, "referCompanyId", false, "REFER_COMPANY_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property ParentDepartment = new Property(6, Long.class, "parentDepartment", false, "PARENT_DEPARTMENT");
        public final static Property Members = new Property(7, String.class, "members", false, "MEMBERS");
        public final static Property ChildDepartment = new Property(8, String.class, "childDepartment", false, "CHILD_DEPARTMENT");
        public final static Property Admins = new Property(9, String.class, "admins", false, "ADMINS");
    }

    /**
     * Each list column has its own converter, which turns a List<Long> into one string for the
     * TEXT column and turns it back when the row is read.
     */
    public final CommaString2ListLongConverter membersConverter = new CommaString2ListLongConverter();
    public final CommaString2ListLongConverter childDepartmentConverter = new CommaString2ListLongConverter();
    public final CommaString2ListLongConverter adminsConverter = new CommaString2ListLongConverter();

    /**
     * Builds a DAO with no session, so the entity class is not registered with any session.
     */
    public DepartmentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This is the constructor DaoSession uses, linking the DAO to the session that registers it.
     */
    public DepartmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement succeeds when the table already exists; without it,
        // a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEPARTMENT_ID and CREATOR_ID are NOT NULL, which matches the binds below that always set
        // them. Every other column allows NULL. AUTOINCREMENT makes SQLite assign _id values that
        // are never reused after a row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DEPARTMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"DEPARTMENT_ID\" INTEGER NOT NULL ," + // 1: departmentId
                "\"CREATOR_ID\" INTEGER NOT NULL ," + // 2: creatorId
                "\"REFER_UID\" INTEGER," + // 3: referUid
                "\"REFER_COMPANY_ID\" INTEGER," + // 4: referCompanyId
                "\"NAME\" TEXT," + // 5: name
                "\"PARENT_DEPARTMENT\" INTEGER," + // 6: parentDepartment
                "\"MEMBERS\" TEXT," + // 7: members
                "\"CHILD_DEPARTMENT\" TEXT," + // 8: childDepartment
                "\"ADMINS\" TEXT);"); // 9: admins
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEPARTMENT\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Department entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Without clearing, a null name would keep the previous entity's name, because cleared
        // parameters read as NULL.
        stmt.clearBindings();
 
        // A null _id is left unbound, so on insert SQLite stores NULL in the key column and
        // assigns the next row id.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // These two are bound without a null check because their columns are NOT NULL.
        stmt.bindLong(2, entity.getDepartmentId());
        stmt.bindLong(3, entity.getCreatorId());
 
        Long referUid = entity.getReferUid();
        if (referUid != null) {
            stmt.bindLong(4, referUid);
        }
 
        Long referCompanyId = entity.getReferCompanyId();
        if (referCompanyId != null) {
            stmt.bindLong(5, referCompanyId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Long parentDepartment = entity.getParentDepartment();
        if (parentDepartment != null) {
            stmt.bindLong(7, parentDepartment);
        }
 
        // Only a null list is skipped and stored as NULL. An empty list still goes through the
        // converter and is stored as whatever string the converter produces for it.
        List<Long> members = entity.getMembers();
        if (members != null) {
            stmt.bindString(8, membersConverter.convertToDatabaseValue(members));
        }
 
        List<Long> childDepartment = entity.getChildDepartment();
        if (childDepartment != null) {
            stmt.bindString(9, childDepartmentConverter.convertToDatabaseValue(childDepartment));
        }
 
        List<Long> admins = entity.getAdmins();
        if (admins != null) {
            stmt.bindString(10, adminsConverter.convertToDatabaseValue(admins));
        }
    }

    /**
     * The same binding for the platform statement type. It must stay in step with the overload
     * above, index by index.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Department entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getDepartmentId());
        stmt.bindLong(3, entity.getCreatorId());
 
        Long referUid = entity.getReferUid();
        if (referUid != null) {
            stmt.bindLong(4, referUid);
        }
 
        Long referCompanyId = entity.getReferCompanyId();
        if (referCompanyId != null) {
            stmt.bindLong(5, referCompanyId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Long parentDepartment = entity.getParentDepartment();
        if (parentDepartment != null) {
            stmt.bindLong(7, parentDepartment);
        }
 
        List<Long> members = entity.getMembers();
        if (members != null) {
            stmt.bindString(8, membersConverter.convertToDatabaseValue(members));
        }
 
        List<Long> childDepartment = entity.getChildDepartment();
        if (childDepartment != null) {
            stmt.bindString(9, childDepartmentConverter.convertToDatabaseValue(childDepartment));
        }
 
        List<Long> admins = entity.getAdmins();
        if (admins != null) {
            stmt.bindString(10, adminsConverter.convertToDatabaseValue(admins));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block. The offset lets that block start
        // partway through a cursor row, such as after another entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Department readEntity(Cursor cursor, int offset) {
        // The arguments follow the Department constructor's parameter order. departmentId and
        // creatorId are read without an isNull check because their columns are NOT NULL. Each list
        // column is read back through the same converter that wrote it.
        Department entity = new Department( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // departmentId
            cursor.getLong(offset + 2), // creatorId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // referUid
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // referCompanyId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // parentDepartment
            cursor.isNull(offset + 7) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 7)), // members
            cursor.isNull(offset + 8) ? null : childDepartmentConverter.convertToEntityProperty(cursor.getString(offset + 8)), // childDepartment
            cursor.isNull(offset + 9) ? null : adminsConverter.convertToEntityProperty(cursor.getString(offset + 9)) // admins
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Department entity, int offset) {
        // Overwrites every field of an existing object in place with the row's values, using the
        // same offsets as the constructor path.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDepartmentId(cursor.getLong(offset + 1));
        entity.setCreatorId(cursor.getLong(offset + 2));
        entity.setReferUid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setReferCompanyId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentDepartment(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setMembers(cursor.isNull(offset + 7) ? null : membersConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setChildDepartment(cursor.isNull(offset + 8) ? null : childDepartmentConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setAdmins(cursor.isNull(offset + 9) ? null : adminsConverter.convertToEntityProperty(cursor.getString(offset + 9)));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Department entity, long rowId) {
        // Puts the row id that the insert produced into the entity so later update or delete calls
        // find the row. For example, if the insert returns 5, entity _id becomes 5 and 5 is
        // returned as the key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Department entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Department entity) {
        // A null _id means the entity has no row key yet. The base DAO's save uses this to choose
        // between insert and update.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true allows update calls, which find the row by _id.
        return true;
    }
    
}
