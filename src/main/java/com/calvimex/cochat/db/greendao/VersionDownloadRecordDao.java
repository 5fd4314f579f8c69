/*
 * Maps VersionDownloadRecord objects to rows of the VERSION_DOWNLOAD_RECORD table through
 * greenDAO's AbstractDao, keyed by a nullable Long id stored in the _id column. Every column
 * besides the key is nullable, so each value is bound only when present and read back as null when
 * the column is NULL. createTable, Properties, bindValues and the readEntity methods share one
 * column order, indexed from 1 when binding and from offset when reading. updateKeyAfterInsert
 * puts the id SQLite assigned into the entity after an insert.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.entity.VersionDownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VERSION_DOWNLOAD_RECORD".
 */
public class VersionDownloadRecordDao extends AbstractDao<VersionDownloadRecord, Long> {

    /**
     * Matches the quoted table name used in createTable.
     */
    public static final String TABLENAME = "VERSION_DOWNLOAD_RECORD";

    /**
     * Properties of entity VersionDownloadRecord. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * The field is named id but the column is _id; queries must use the column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DownloadUrl = new Property(1, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        /**
         * Size, DownloadId and DownloadTime are boxed Longs, so they may be null and map to plain
         * INTEGER columns without NOT NULL.
         */
        public final static Property Size = new Property(2, Long.class, "size", false, "SIZE");
        public final static Property DownloadId = new Property(3, Long.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
        public final static Property DownloadTime = new Property(5, Long.class, "downloadTime", false, "DOWNLOAD_TIME");
    }

    public VersionDownloadRecordDao(DaoConfig config) {
        super(config);
    }

    public VersionDownloadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column list follows the ordinals of Properties; adding a column means changing the
        // binds and both reads to the same position.
        db.execSQL("CREATE TABLE " + constraint + "\"VERSION_DOWNLOAD_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD_URL\" TEXT," + // 1: downloadUrl
                "\"SIZE\" INTEGER," + // 2: size
                "\"DOWNLOAD_ID\" INTEGER," + // 3: downloadId
                "\"FILE_NAME\" TEXT," + // 4: fileName
                "\"DOWNLOAD_TIME\" INTEGER);"); // 5: downloadTime
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VersionDownloadRecord entity) {
        // Bound values stay on a reused statement; clearing first makes every skipped null field
        // below go in as NULL instead of the previous record's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id bound, SQLite assigns the next row id through AUTOINCREMENT.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String downloadUrl = entity.getDownloadUrl();
        // Bind indexes are ordinal + 1: downloadUrl has ordinal 1 and binds at 2.
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }

        Long size = entity.getSize();
        // A null size leaves the column NULL rather than 0.
        if (size != null) {
            stmt.bindLong(3, size);
        }

        Long downloadId = entity.getDownloadId();
        if (downloadId != null) {
            // downloadId is bound at 4, after size, matching the column order.
            stmt.bindLong(4, downloadId);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }

        Long downloadTime = entity.getDownloadTime();
        if (downloadTime != null) {
            // downloadTime is the last column, ordinal 5, bind index 6.
            stmt.bindLong(6, downloadTime);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, VersionDownloadRecord entity) {
        // Wraps the platform statement so both overloads go through the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 0, null when the row has none.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VersionDownloadRecord readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, because getLong on a NULL column would return 0
        // and hide that the value is missing. With offset 2, id is read at 2 and downloadTime at
        // 7.
        return new VersionDownloadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downloadUrl
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // size
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // downloadId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // downloadTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, VersionDownloadRecord entity, int offset) {
        // Overwrites every field of the given object from the row, so nothing from its earlier
        // state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDownloadId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloadTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    public final Long updateKeyAfterInsert(VersionDownloadRecord entity, long rowId) {
        // Copies the new row id into the record so later updates by key reach the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VersionDownloadRecord entity) {
        // Null for a null record or one that has not been inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VersionDownloadRecord entity) {
        // A record counts as stored only once its id is set.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Allows greenDAO to update existing rows by key.
        return true;
    }
}
