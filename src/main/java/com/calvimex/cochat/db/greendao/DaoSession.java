/*
 * Sets up one data access object per entity type over a single database and lets the base session
 * find each one by its entity class. The constructor clones each entry of the shared config map
 * and gives the clone an identity scope of the requested type. It then builds the DAO on that
 * clone, passing this session, and registers it. Each config must be ready before its DAO is
 * built. Callers reach the DAOs through the public fields or the getters, and clear() empties
 * every identity scope at once.
 */
package com.calvimex.cochat.db.greendao;

import com.calvimex.cochat.db.entity.AppData;
import com.calvimex.cochat.db.entity.BreakpointUpload;
import com.calvimex.cochat.db.entity.ChatGroup;
import com.calvimex.cochat.db.entity.Company;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.entity.Department;
import com.calvimex.cochat.db.entity.Member;
import com.calvimex.cochat.db.entity.Role;
import com.calvimex.cochat.db.entity.VersionDownloadRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is a clone made for this session, so the identity scope set up on it belongs to
     * this session and not to the shared map entry.
     */
    public final DaoConfig appDataDaoConfig;
    public final DaoConfig contactDaoConfig;
    public final DaoConfig departmentDaoConfig;
    public final DaoConfig breakpointUploadDaoConfig;
    public final DaoConfig versionDownloadRecordDaoConfig;
    public final DaoConfig memberDaoConfig;
    public final DaoConfig companyDaoConfig;
    public final DaoConfig roleDaoConfig;
    public final DaoConfig chatGroupDaoConfig;

    /**
     * Each DAO is built once in the constructor and then shared by every caller of this session.
     */
    public final AppDataDao appDataDao;
    public final ContactDao contactDao;
    public final DepartmentDao departmentDao;
    public final BreakpointUploadDao breakpointUploadDao;
    public final VersionDownloadRecordDao versionDownloadRecordDao;
    public final MemberDao memberDao;
    public final CompanyDao companyDao;
    public final RoleDao roleDao;
    public final ChatGroupDao chatGroupDao;

    /**
     * If the map lacks an entry for any of the nine DAO classes, get returns null and the clone
     * call throws, so the map must hold a config for each of them.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?,
            ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning comes before initIdentityScope so that each session caches its own entities
        // instead of altering the config held in the map.
        appDataDaoConfig = daoConfigMap.get(AppDataDao.class).clone();
        appDataDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        departmentDaoConfig = daoConfigMap.get(DepartmentDao.class).clone();
        departmentDaoConfig.initIdentityScope(type);

        breakpointUploadDaoConfig = daoConfigMap.get(BreakpointUploadDao.class).clone();
        breakpointUploadDaoConfig.initIdentityScope(type);

        versionDownloadRecordDaoConfig = daoConfigMap.get(VersionDownloadRecordDao.class).clone();
        versionDownloadRecordDaoConfig.initIdentityScope(type);

        memberDaoConfig = daoConfigMap.get(MemberDao.class).clone();
        memberDaoConfig.initIdentityScope(type);

        companyDaoConfig = daoConfigMap.get(CompanyDao.class).clone();
        companyDaoConfig.initIdentityScope(type);

        roleDaoConfig = daoConfigMap.get(RoleDao.class).clone();
        roleDaoConfig.initIdentityScope(type);

        chatGroupDaoConfig = daoConfigMap.get(ChatGroupDao.class).clone();
        chatGroupDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is cloned and scoped, because each DAO takes its
        // config's identity scope when it is constructed.
        appDataDao = new AppDataDao(appDataDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        departmentDao = new DepartmentDao(departmentDaoConfig, this);
        breakpointUploadDao = new BreakpointUploadDao(breakpointUploadDaoConfig, this);
        versionDownloadRecordDao = new VersionDownloadRecordDao(versionDownloadRecordDaoConfig,
                this);
        memberDao = new MemberDao(memberDaoConfig, this);
        companyDao = new CompanyDao(companyDaoConfig, this);
        roleDao = new RoleDao(roleDaoConfig, this);
        chatGroupDao = new ChatGroupDao(chatGroupDaoConfig, this);

        // Registration maps each entity class to its DAO. This is how generic session calls, such
        // as insert(entity) or load with an entity class, reach the right DAO.
        registerDao(AppData.class, appDataDao);
        registerDao(Contact.class, contactDao);
        registerDao(Department.class, departmentDao);
        registerDao(BreakpointUpload.class, breakpointUploadDao);
        registerDao(VersionDownloadRecord.class, versionDownloadRecordDao);
        registerDao(Member.class, memberDao);
        registerDao(Company.class, companyDao);
        registerDao(Role.class, roleDao);
        registerDao(ChatGroup.class, chatGroupDao);
    }
    
    /**
     * Drops cached entities from every scope, so later loads read from the database and return new
     * objects. Objects the caller already holds are left as they are.
     */
    public void clear() {
        appDataDaoConfig.clearIdentityScope();
        contactDaoConfig.clearIdentityScope();
        departmentDaoConfig.clearIdentityScope();
        breakpointUploadDaoConfig.clearIdentityScope();
        versionDownloadRecordDaoConfig.clearIdentityScope();
        memberDaoConfig.clearIdentityScope();
        companyDaoConfig.clearIdentityScope();
        roleDaoConfig.clearIdentityScope();
        chatGroupDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same instance as the public field, so the getters and the fields can be used
     * interchangeably.
     */
    public AppDataDao getAppDataDao() {
        return appDataDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public DepartmentDao getDepartmentDao() {
        return departmentDao;
    }

    public BreakpointUploadDao getBreakpointUploadDao() {
        return breakpointUploadDao;
    }

    public VersionDownloadRecordDao getVersionDownloadRecordDao() {
        return versionDownloadRecordDao;
    }

    public MemberDao getMemberDao() {
        return memberDao;
    }

    public CompanyDao getCompanyDao() {
        return companyDao;
    }

    public RoleDao getRoleDao() {
        return roleDao;
    }

    public ChatGroupDao getChatGroupDao() {
        return chatGroupDao;
    }
}
