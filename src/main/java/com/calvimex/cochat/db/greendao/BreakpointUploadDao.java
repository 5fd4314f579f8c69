/*
 * Stores BreakpointUpload records in the BREAKPOINT_UPLOAD table through greenDAO. createTable
 * defines eleven columns, bindValues copies an entity into a statement by position, and the two
 * readEntity forms either build a new entity or refill an existing one from a cursor row. Every
 * column accepts NULL, so each value is bound only when non-null and read back as null when its
 * cell is NULL. The column order in Properties, the CREATE TABLE text, the bind indexes and the
 * cursor offsets must all agree.
 */
package com.calvimex.cochat.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calvimex.cochat.db.entity.BreakpointUpload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BREAKPOINT_UPLOAD".
 */
public class BreakpointUploadDao extends AbstractDao<BreakpointUpload, Long> {

    /**
     * Must equal the quoted table name used in createTable.
     */
    public static final String TABLENAME = "BREAKPOINT_UPLOAD";

    /**
     * Properties of entity BreakpointUpload. Each ordinal is the column's position: bind index ordinal + 1,
     * cursor index offset + ordinal.
     */
    public static class Properties {
        /**
         * This is the primary key, stored in "_id". By the ordinal rule, FileSize (ordinal 10)
         * binds at index 11 and is read from offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileSuffix = new Property(1, String.class, "fileSuffix", false, "FILE_SUFFIX");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        public final static Property FinishTime = new Property(4, Long.class, "finishTime", false, "FINISH_TIME");
        public final static Property ServerUrl = new Property(5, String.class, "serverUrl", false, "SERVER_URL");
        /**
         * SQLite has no boolean type, so this is held as INTEGER 1 or 0, and null stays NULL.
         */
        public final static Property UploadFinish = new Property(6, Boolean.class, "uploadFinish", false, "UPLOAD_FINISH");
        public final static Property FileMd5 = new Property(7, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property HadWrite = new Property(8, Long.class, "hadWrite", false, "HAD_WRITE");
        public final static Property State = new Property(9, Integer.class, "state", false, "STATE");
        public final static Property FileSize = new Property(10, Long.class, "fileSize", false, "FILE_SIZE");
    }

    public BreakpointUploadDao(DaoConfig config) {
        super(config);
    }

    public BreakpointUploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY makes _id the SQLite rowid, and AUTOINCREMENT keeps the ids of
        // deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"BREAKPOINT_UPLOAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_SUFFIX\" TEXT," + // 1: fileSuffix
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"FINISH_TIME\" INTEGER," + // 4: finishTime
                "\"SERVER_URL\" TEXT," + // 5: serverUrl
                "\"UPLOAD_FINISH\" INTEGER," + // 6: uploadFinish
                "\"FILE_MD5\" TEXT," + // 7: fileMd5
                "\"HAD_WRITE\" INTEGER," + // 8: hadWrite
                "\"STATE\" INTEGER," + // 9: state
                "\"FILE_SIZE\" INTEGER);"); // 10: fileSize
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, BreakpointUpload entity) {
        // Clearing comes first because a null field below is skipped rather than bound. Without
        // it, a reused statement would keep the previous entity's value at that index; after
        // clearing, a skipped index binds as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so an insert stores NULL there and SQLite assigns
            // the next rowid. updateKeyAfterInsert then copies that rowid into the entity.
            stmt.bindLong(1, id);
        }

        String fileSuffix = entity.getFileSuffix();
        if (fileSuffix != null) {
            stmt.bindString(2, fileSuffix);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }

        Long finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindLong(5, finishTime);
        }

        String serverUrl = entity.getServerUrl();
        if (serverUrl != null) {
            stmt.bindString(6, serverUrl);
        }

        Boolean uploadFinish = entity.getUploadFinish();
        if (uploadFinish != null) {
            // true binds 1 and false binds 0. readEntity turns any nonzero value back into true.
            stmt.bindLong(7, uploadFinish ? 1L : 0L);
        }

        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(8, fileMd5);
        }

        Long hadWrite = entity.getHadWrite();
        if (hadWrite != null) {
            stmt.bindLong(9, hadWrite);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(10, state);
        }

        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(11, fileSize);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, BreakpointUpload entity) {
        // Wraps the raw Android statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset without building an entity; a NULL id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BreakpointUpload readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, offset + 0 through offset + 10. offset is where this
        // entity's columns start in the row, so with offset 4 the id comes from column 4 and
        // fileSize from column 14.
        return new BreakpointUpload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileSuffix
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // finishTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // serverUrl
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // uploadFinish
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fileMd5
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // hadWrite
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // state
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // fileSize
        );
    }

    @Override
    public void readEntity(Cursor cursor, BreakpointUpload entity, int offset) {
        // Refills an existing entity with the same per-column rules as the constructing form, so a
        // NULL cell also clears a value the entity already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileSuffix(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFinishTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setServerUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUploadFinish(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFileMd5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHadWrite(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFileSize(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    public final Long updateKeyAfterInsert(BreakpointUpload entity, long rowId) {
        // rowId is the new row's SQLite rowid, which equals _id because _id is the INTEGER PRIMARY
        // KEY. Storing it ties the object to its row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BreakpointUpload entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(BreakpointUpload entity) {
        // An id that is still null marks a record not yet inserted. Unlike getKey, this method
        // requires a non-null entity.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
}
