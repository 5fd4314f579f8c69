/*
 * Adds missing columns to an existing greenDAO table during a schema upgrade. A subclass fills
 * updateColumns from addUpdateColumn for the given version. updateTable then checks each listed
 * property against the table's CREATE statement in sqlite_master. For each one not found it issues
 * ALTER TABLE ADD COLUMN, mapping String to TEXT and integer or boolean types to INTEGER.
 */
package com.calvimex.cochat.db.manager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;

public abstract class BaseService {


    /**
     * Filled by addUpdateColumn; updateTable does not clear it, so calling it again adds to the
     * entries already present.
     */
    public List<Property> updateColumns = new ArrayList<>();

    /**
     * Must add to updateColumns the properties that should exist at this version; updateTable
     * calls it before reading the list.
     */
    public abstract void addUpdateColumn(int version);


    /**
     * The type is padded with spaces so it can be appended directly after the column name. Any
     * other class, such as Double.class, throws IllegalArgumentException and stops updateTable
     * partway.
     */
    private String getTypeByClass(Class<?> clazz) {
        if (clazz.equals(String.class)) {
            return " TEXT ";
        }
        if (clazz.equals(Integer.class) || clazz.equals(Long.class) || clazz.equals(long.class)
                || clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
            return " INTEGER ";
        }
        throw new IllegalArgumentException("Unsupported type: " + clazz);
    }

    /**
     * Reports the column as present when the table's SQL text contains the column name anywhere.
     * Any query failure yields false.
     */
    public boolean checkColumnExists(Database db, String name, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{name, "%" + column + "%"});
            if (null != cursor && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 升/降级
     *
     * @param db            数据库
     * @param serviceSource 数据库表
     */
    public void updateTable(Database db, int version, String serviceSource) {
        // Must run first, because the loop below only sees the columns the subclass registered for
        // this version.
        addUpdateColumn(version);
        if (updateColumns.size() > 0) {
            ArrayList<Property> newColumns = new ArrayList();
            for (Property property : updateColumns) {
                String DB_COLUMN = property.columnName;
                boolean result = checkColumnExists(db, serviceSource, DB_COLUMN);
                if (!result) {
                    newColumns.add(property);
                }
            }
            // Columns already found are skipped, so running the upgrade again does not add any
            // column twice.
            if (newColumns.size() > 0) {
                for (Property property : newColumns) {
                    db.execSQL("ALTER TABLE " + serviceSource + " ADD COLUMN " + property.columnName + getTypeByClass(property.type));
                }
            }
        }
    }
}
