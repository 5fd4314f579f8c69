/*
 * Wraps greenDAO access to the version-download record table behind a lazily created singleton.
 * Each method fetches the DAO from DbManager's session on every call, so the database must be set
 * up before first use. Lookups match the URL, file name and size exactly and return the newest
 * matching row.
 */
package com.calvimex.cochat.db.manager;

import com.calvimex.cochat.db.DbManager;
import com.calvimex.cochat.db.entity.VersionDownloadRecord;
import com.calvimex.cochat.db.greendao.VersionDownloadRecordDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class VersionDownloadRecordManager {

    /**
     * The holder class, and with it the instance, is created on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final VersionDownloadRecordManager INSTANCE = new VersionDownloadRecordManager();
    }

    public static VersionDownloadRecordManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Removes every stored record, not only the one for the current download.
     */
    public void deleteDownloadRecord() {
        DbManager.getInstance().getDaoSession().getVersionDownloadRecordDao().deleteAll();
    }

    public void insertData(VersionDownloadRecord record){
        DbManager.getInstance().getDaoSession().getVersionDownloadRecordDao().insert(record);
    }

    public void updateData(VersionDownloadRecord record){
        DbManager.getInstance().getDaoSession().getVersionDownloadRecordDao().update(record);
    }

    /**
     * Ordering by Id descending makes list.get(0) the most recently inserted match. For example,
     * two records with Ids 3 and 7 that match on URL, name and size yield the one with Id 7.
     * Returns null when nothing matches.
     */
    public VersionDownloadRecord getVersionDownloadRecord(String url, String fileName, Long size){
        VersionDownloadRecord versionDownloadRecord = null;
        QueryBuilder<VersionDownloadRecord> queryBuilder = DbManager.getInstance().getDaoSession()
                .getVersionDownloadRecordDao().queryBuilder();
        queryBuilder.where(VersionDownloadRecordDao.Properties.DownloadUrl.eq(url),
                VersionDownloadRecordDao.Properties.FileName.eq(fileName),
                VersionDownloadRecordDao.Properties.Size.eq(size));
        queryBuilder.orderDesc(VersionDownloadRecordDao.Properties.Id);
        List<VersionDownloadRecord> list = queryBuilder.list();
        if (list != null && list.size() > 0){
            versionDownloadRecord = list.get(0);
        }
        return versionDownloadRecord;
    }
}
