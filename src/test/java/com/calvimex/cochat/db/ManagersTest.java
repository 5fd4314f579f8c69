/*
 * Checks the database managers under Robolectric, starting each test from freshly reset tables
 * with member 1 of company 10 stored as the logged-in member. Company structures are written as
 * JSON, saved through the company, department and contact managers, and read back as trees, sorted
 * lists and lookups. A second save then checks that the sync drops what the new data no longer
 * lists while contacts keep their own flags. Groups, offline apps, download records and the
 * upgrade of a version-one database are each checked by writing first and reading back.
 */
package com.calvimex.cochat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.bean.AppBean;
import com.calvimex.cochat.bean.ChatGroupUser;
import com.calvimex.cochat.bean.CompanyGroupInfoBean2;
import com.calvimex.cochat.bean.CompanyStructureBean;
import com.calvimex.cochat.bean.UserInfoBean;
import com.calvimex.cochat.db.entity.AppData;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.entity.Department;
import com.calvimex.cochat.db.entity.Member;
import com.calvimex.cochat.db.entity.VersionDownloadRecord;
import com.calvimex.cochat.db.greendao.DaoMaster;
import com.calvimex.cochat.db.greendao.DaoSession;
import com.calvimex.cochat.db.manager.AppManager;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.db.manager.CompanyManager;
import com.calvimex.cochat.db.manager.ContactManager;
import com.calvimex.cochat.db.manager.DepartmentManager;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.db.manager.VersionDownloadRecordManager;
import com.calvimex.cochat.testing.TestDb;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the managers keep in data.db for the logged-in member, and read back for the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    @Before
    public void loggedIn() {
        // The reset runs before anything is written, so rows from an earlier test cannot leak in;
        // uid 1 is then recorded under current_member and the matching member is saved, in company
        // 10 like the structures below.
        TestDb.reset();
        IPreferences.getInstance(IApplication.application).saveLongData("current_member", 1L);
        UserInfoBean me = new UserInfoBean();
        me.uid = 1;
        me.companyId = 10;
        me.name = "张伟";
        me.easemobAccount = "u1";
        MemberManager.INSTANCE.saveMember(me);
    }

    /**
     * Every single quote becomes a double quote so the JSON fits in Java strings without escapes;
     * a value containing a single quote would be changed too.
     */
    private static CompanyStructureBean structure(String json) {
        return new Gson().fromJson(json.replace('\'', '"'), CompanyStructureBean.class);
    }

    /**
     * Company first, then departments with their membership rows (departUsers), then employees as
     * contacts; each call gets the whole list, and a second save with a shorter list removes the
     * missing entries.
     */
    private static void save(CompanyStructureBean bean) {
        CompanyManager.INSTANCE.saveCompany(bean.info);
        DepartmentManager.INSTANCE.saveCompanyDepartments(bean.departments, bean.departUsers);
        ContactManager.INSTANCE.saveCompanyContacts(bean.employees);
    }

    /**
     * Keeps list order, so the assertions compare the order as well as the names.
     */
    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) names.add(contact.getName());
        return names;
    }

    @Test
    public void companyStructureGivesTheContactTreeAndASyncDropsWhatIsGone() {
        // Department 12 hangs under 11 (supId 11), uid 1 belongs to 11 and uid 2 to 12, and the
        // third employee's name starts with a digit to test the sort.
        save(structure("{'company':{'id':10,'name':'星河科技','imId':'cg10'},"
                + "'departments':[{'id':11,'companyId':10,'name':'研发部','supId':0},{'id':12,'companyId':10,'name':'前端组','supId':11}],"
                + "'departUsers':[{'departId':11,'uid':1},{'departId':12,'uid':2}],"
                + "'employees':[{'uid':1,'name':'张伟','imAccount':'u1'},{'uid':2,'name':'李娜','imAccount':'u2'},{'uid':3,'name':'1号客服','imAccount':'u3'}]}"));

        // The company's imId comes back as its easemob id.
        assertEquals("cg10", CompanyManager.INSTANCE.getCompany(10).getEasemobId());
        // Child ids come from supId: department 12 names 11 as its parent, so 11 lists [12].
        assertEquals(Collections.singletonList(12L), DepartmentManager.INSTANCE.getDepartment(11).getChildDepartment());
        assertEquals("前端组", DepartmentManager.INSTANCE.getDepartmentChild(11).get(0).getName());
        // The single departUsers row {12, 2} makes 李娜 the only contact of department 12.
        assertEquals(Collections.singletonList("李娜"), names(DepartmentManager.INSTANCE.getDepartmentContacts(12)));
        // The reverse lookup by uid 1 finds its membership row in department 11.
        assertEquals(11L, (long) DepartmentManager.INSTANCE.getContactDepartments(1).get(0).getDepartmentId());
        // Sorted by pinyin, names that do not start with a letter last.
        assertEquals(Arrays.asList("李娜", "张伟", "1号客服"), names(ContactManager.INSTANCE.getAllContactsSorted()));
        assertEquals("L", ContactManager.INSTANCE.getContact("u2").getFirstPinyin());
        // A freshly saved contact may be disturbed; here it is pinned and muted and stored, so the
        // second save can be checked for keeping both.
        Contact liNa = ContactManager.INSTANCE.getContact("u2");
        assertTrue(liNa.getCanDisturb());
        liNa.setIsTop(true);
        liNa.setCanDisturb(false);
        ContactManager.INSTANCE.updateContact(liNa);

        // Second sync: department 12 and employee 3 are gone, uid 2 moves to department 11, the
        // company is renamed and has no imId.
        save(structure("{'company':{'id':10,'name':'星河科技有限公司'},"
                + "'departments':[{'id':11,'companyId':10,'name':'研发部','supId':0}],"
                + "'departUsers':[{'departId':11,'uid':1},{'departId':11,'uid':2}],"
                + "'employees':[{'uid':1,'name':'张伟','imAccount':'u1'},{'uid':2,'name':'李娜','imAccount':'u2'}]}"));

        assertEquals("星河科技有限公司", CompanyManager.INSTANCE.getCompany(10).getName());
        // Department 12 is deleted because the new list no longer holds it.
        assertNull(DepartmentManager.INSTANCE.getDepartment(12));
        // Both departUsers rows now point at 11, giving members [1, 2] in that order.
        assertEquals(Arrays.asList(1L, 2L), DepartmentManager.INSTANCE.getDepartment(11).getMembers());
        // Employee 3, looked up by uid, was removed by the sync, leaving two contacts.
        assertNull(ContactManager.INSTANCE.getContact(3L));
        assertEquals(2, ContactManager.INSTANCE.getAllContacts().size());
        // a contact saved again keeps its pin and do-not-disturb
        assertTrue(ContactManager.INSTANCE.getContact("u2").getIsTop());
        assertFalse(ContactManager.INSTANCE.getContact("u2").getCanDisturb());
    }

    @Test
    public void groupsKeepTheirMembersAndTheListDropsGroupsLeft() {
        // These two group users stand for the employees saved just below, whom the group contact
        // lookup returns by name.
        ChatGroupUser me = new ChatGroupUser(99, 5, "张伟", null, 1);
        ChatGroupUser her = new ChatGroupUser(1, 5, "李娜", null, 2);
        ContactManager.INSTANCE.saveCompanyContacts(structure(
                "{'employees':[{'uid':1,'name':'张伟','imAccount':'u1'},{'uid':2,'name':'李娜','imAccount':'u2'}]}").employees);
        // Saves group g5 in full, with its member list.
        ChatGroupManager.INSTANCE.saveGroupInfo(new CompanyGroupInfoBean2(1, Arrays.asList(me, her), 10, "周会", 1L, 5, "g5", null, "研发群", 1));
        // The user's group list stores g5 and g6; g5 takes the new name 研发一群, which the name
        // search below finds.
        ChatGroupManager.INSTANCE.saveUserCompanyGroupOverallInfo2(Arrays.asList(
                new CompanyGroupInfoBean2(1, null, 10, null, 1L, 5, "g5", null, "研发一群", 1),
                new CompanyGroupInfoBean2(2, null, 10, null, 2L, 6, "g6", null, "全员群", 2)));

        assertEquals(ChatGroupManager.ACCESS_ADMIN, ChatGroupManager.INSTANCE.getChatGroup("g5").getAccess());
        assertEquals(Arrays.asList("张伟", "李娜"), names(ChatGroupManager.INSTANCE.getChatGroupContacts("g5")));
        // A search for the partial name 研发 matches 研发一群 but not 全员群.
        assertEquals("研发一群", ChatGroupManager.INSTANCE.getChatGroupByName("研发").get(0).getName());
        assertEquals(2, ChatGroupManager.INSTANCE.getUserChatGroups().size());

        // The list saved again holds only g6, so g5, which the user has left, is deleted.
        ChatGroupManager.INSTANCE.saveUserCompanyGroupOverallInfo2(Collections.singletonList(
                new CompanyGroupInfoBean2(2, null, 10, null, 2L, 6, "g6", null, "全员群", 2)));
        assertNull(ChatGroupManager.INSTANCE.getChatGroup("g5"));
    }

    @Test
    public void offlineAppsAndTheNewestDownloadRecordAreFound() {
        // Both apps are saved with the flag true, then app 2 alone again with false; afterwards
        // only app 1 is in the offline list.
        AppManager.INSTANCE.saveAppData(Arrays.asList(new AppBean(1, "a1", "云盘", null, null, null, 1, 0, "sysa_1", false),
                new AppBean(2, "a2", "公告", null, null, null, 2, 0, "sysa_2", false)), true);
        AppManager.INSTANCE.saveAppData(new AppBean(2, "a2", "公告", null, null, null, 2, 0, "sysa_2", false), false);
        List<AppData> offline = AppManager.INSTANCE.getOfflineAppData();
        assertEquals(1, offline.size());
        assertEquals("云盘", offline.get(0).getAppName());
        // App 2 is still found by its sysa_ key after its flag changed.
        assertEquals("公告", AppManager.INSTANCE.getAppData("sysa_2").getAppName());

        // Two records share the URL, size and file name and differ only in download id; the lookup
        // returns id 2, the one inserted last.
        VersionDownloadRecord first = new VersionDownloadRecord("http://host/app.apk", 10L, "app.apk");
        first.setDownloadId(1L);
        VersionDownloadRecordManager.getInstance().insertData(first);
        VersionDownloadRecord second = new VersionDownloadRecord("http://host/app.apk", 10L, "app.apk");
        second.setDownloadId(2L);
        VersionDownloadRecordManager.getInstance().insertData(second);
        assertEquals(2L, (long) VersionDownloadRecordManager.getInstance()
                .getVersionDownloadRecord("http://host/app.apk", "app.apk", 10L).getDownloadId());
    }

    @Test
    public void dbHelperAddsTheNewColumnsToAVersionOneDatabase() {
        // Builds by hand a version-one MEMBER table without the later columns, with one row, and
        // closes it so DbHelper opens it afresh and upgrades it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(IApplication.application.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE MEMBER (_id INTEGER PRIMARY KEY AUTOINCREMENT, UID INTEGER, ACCOUNT TEXT, ACCESS INTEGER,"
                + " NAME TEXT, EASEMOB_ID TEXT, EASEMOB_PASSWORD TEXT, DEPARTMENT_ID TEXT, COMPANY_ID INTEGER, AVATAR TEXT,"
                + " EMAIL TEXT, SEX INTEGER, MOOD_SIGN TEXT)");
        old.execSQL("INSERT INTO MEMBER (UID, NAME) VALUES (7, '王强')");
        old.setVersion(1);
        old.close();

        // Opening through DbHelper at its current schema runs the upgrade from version 1.
        DbHelper helper = new DbHelper(IApplication.application, "old.db");
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
        // The row written before the upgrade survives it.
        Member kept = session.getMemberDao().queryBuilder().unique();
        assertEquals("王强", kept.getName());
        // Writing and reading back companyTag shows the column was added; clear() empties the
        // session cache so the second read comes from the table rather than the cached object.
        kept.setCompanyTag("xinghe");
        session.getMemberDao().update(kept);
        session.clear();
        assertEquals("xinghe", session.getMemberDao().queryBuilder().unique().getCompanyTag());
        // Inserting AppData with showOffline and querying contacts show that these tables exist
        // after the upgrade.
        AppData app = new AppData();
        app.setId(1L);
        app.setShowOffline(1);
        session.getAppDataDao().insert(app);
        assertTrue(session.getContactDao().queryBuilder().list().isEmpty());
        helper.close();
    }
}
