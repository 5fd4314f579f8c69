/*
 * Robolectric tests that drive the app through AppDriver against a ReplacementServer created
 * before each test and stopped after it. They cover the contact tab, department screens and their
 * management, profiles, search and the contact picker. Each test logs in, moves between screens by
 * view ids or visible texts, and checks what is on screen. Several also check the local stores
 * (DepartmentManager, the EMClient conversation) afterwards. Helpers check the relative order of
 * texts, send synthetic touches to the letter bar, and add employees to the server's private store
 * by reflection before login.
 */
package com.calvimex.cochat.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvimex.cochat.base.chat.ChatMsgManager;
import com.calvimex.cochat.db.entity.Department;
import com.calvimex.cochat.db.manager.DepartmentManager;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.ui.view.SlideBar;
import com.calvimex.cochat.util.ResourcesFlusher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import backend.ReplacementServer;

/**
 * Contacts, departments, profiles, search and the contact picker, from the start, as the admin of 星河科技 (研发部 holds
 * 张伟 and the sub-department 移动开发组 with 李娜; 王强 is in 行政部).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /**
     * A new server for each test. addColleagueWithoutDepartment reads its private store, so it
     * works only after startServer has run.
     */
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        // @After runs even when a test fails, so the server is stopped every time.
        server.stop();
    }

    private static AppDriver admin() {
        // The account every test except onlyAnAdminMayManageDepartments logs in with. Its profile
        // is the one later checked as "oneself".
        return AppDriver.loginAs("13800000001", "123456");
    }

    private static AppDriver researchDepartment(AppDriver app) {
        // Waiting for a direct member's name means callers start only after the department's list
        // has loaded, not merely after the screen has opened.
        return app.tap("main_contact").tap("研发部").waitForScreen("DepartmentActivity").waitFor("张伟");
    }

    @Test
    public void contactTabListsTopDepartmentsThenContactsWithoutOneByPinyinAndTheLetterBarJumps() throws Exception {
        // Twelve colleagues get uids 100 to 111 and IM accounts u100 to u111. That is enough rows
        // that the entry sorted last by pinyin (Z) lies below the visible part of the list until
        // the letter bar scrolls to it.
        String[] names = {"周婷", "安琪", "白雪", "陈晨", "杜鹃", "方圆", "高山", "黄河", "金鑫", "孔明", "马丽", "钱程"};
        for (int i = 0; i < names.length; i++) addColleagueWithoutDepartment(100 + i, names[i]);
        AppDriver app = admin().tap("main_contact");
        List<String> shown = app.texts();
        // A contact who belongs to a department, even a sub-department, is not listed on the tab
        // itself.
        assertFalse(shown.contains("李娜"));
        // Departments come before people, and people are sorted by pinyin initial: A, B, C.
        assertInOrder(shown, "研发部", "行政部", "安琪", "白雪", "陈晨");
        assertFalse(shown.contains("周婷"));

        SlideBar bar = app.find("sb_contact");
        // The touch lands on the centre of the H cell (see touch). ACTION_DOWN alone is enough to
        // show the index overlay.
        touch(bar, MotionEvent.ACTION_DOWN, "H");
        TextView index = ((View) bar.getParent()).findViewById(R.id.tv_contact_index);
        assertEquals("H", index.getText().toString());
        // settle lets the jump finish. H and J entries then head the visible rows and the A entry
        // has scrolled off.
        shown = app.settle().texts();
        assertInOrder(shown, "黄河", "金鑫");
        assertFalse(shown.contains("安琪"));
        touch(bar, MotionEvent.ACTION_UP, "H");
        // Lifting the finger hides the overlay completely (GONE), not just makes it transparent.
        assertEquals(View.GONE, index.getVisibility());
    }

    @Test
    public void aDepartmentShowsItsChildrenThenMembersIntoAChildAndBack() {
        AppDriver app = researchDepartment(admin());
        // A department screen lists its own title, then child departments, then direct members.
        assertInOrder(app.texts(), "研发部", "移动开发组", "张伟");
        app.tap("移动开发组").waitFor("李娜");
        assertTrue(app.isShown("移动开发组"));
        // Department 12 is the child opened here. Its member list holds only uid 2, so its member
        // is not counted in the parent.
        assertEquals(Arrays.asList(2L), DepartmentManager.INSTANCE.getDepartment(12).getMembers());
        // Going back restores the parent's list in the same order.
        assertInOrder(app.back().texts(), "研发部", "移动开发组", "张伟");
    }

    @Test
    public void anAdminCreatesADepartmentAndRemovesMembersAndTheListAndStoreFollow() {
        AppDriver app = researchDepartment(admin()).tap("btn_department_manage").waitForScreen("DepartmentManageActivity");
        // Confirming the add dialog with no name creates nothing, so the count stays at the three
        // seeded departments. The pause gives any request time to finish before counting.
        app.tap("btn_department_add").tap("btn_dialog_confirm").pause(300);
        assertEquals(3, DepartmentManager.INSTANCE.getCompanyDepartments().size());

        app.tap("btn_department_add").type("et_dialog_input", "测试组").tap("btn_dialog_confirm").waitFor("测试组");
        Department created = null;
        // Scans all company departments; if more than one had this name, the last one would be
        // kept.
        for (Department d : DepartmentManager.INSTANCE.getCompanyDepartments()) if (d.getName().equals("测试组")) created = d;
        assertNotNull(created);
        // The new department is created under the one being managed (id 11), not at company level.
        assertEquals(Long.valueOf(11), created.getParentDepartment());

        app.tap("btn_department_member_remove").waitForScreen("SelectContactActivity");
        // The removal picker offers only direct members, so the sub-department's member is absent.
        assertFalse(app.isShown("李娜"));
        app.tap("张伟").tap("btn_save").waitForScreen("DepartmentManageActivity").pause(300);
        assertFalse(app.isShown("张伟"));
        // The server change reaches the local store: department 11 ends with no direct members.
        assertTrue(DepartmentManager.INSTANCE.getDepartment(11).getMembers().isEmpty());

        assertTrue(app.back().isShown("行政部"));
        // Returning to DepartmentActivity shows the new child and no longer shows the removed
        // member, so the list was reloaded.
        app.back().waitForScreen("DepartmentActivity").pause(300);
        assertTrue(app.isShown("测试组"));
        assertFalse(app.isShown("张伟"));
    }

    @Test
    public void onlyAnAdminMayManageDepartments() {
        // A non-admin account reaches the same department screen.
        AppDriver app = researchDepartment(AppDriver.loginAs("13800000002", "123456"));
        // For a non-admin the manage entry (labelled 管理) is not shown at all.
        assertFalse(app.isShown("管理"));
    }

    @Test
    public void aProfileShowsTheContactAndStartsAConversationButNotWithOneself() {
        AppDriver app = researchDepartment(admin()).tap("移动开发组").waitFor("李娜").tap("李娜")
                .waitForScreen("UserInfoActivity").pause(300);
        // The profile shows name, job title, company and department in that order.
        assertInOrder(app.texts(), "李娜", "Android工程师", "星河科技有限公司", "移动开发组");
        app.tap("view_start_conversation").waitForScreen("ChatActivity");
        // The chat is opened with the contact's IM account, which follows the "u" + uid pattern
        // (uid 2 → u2).
        assertEquals("u2", app.current().getIntent().getStringExtra("easeMobAccount"));

        // Three backs leave the chat, the profile and the child department. Tapping the admin's
        // own name then opens the admin's profile.
        app.back().back().back().tap("张伟").waitForScreen("UserInfoActivity").pause(300);
        assertInOrder(app.texts(), "张伟", "总经理", "星河科技有限公司", "研发部");
        // On one's own profile the send-message entry is absent.
        assertFalse(app.isShown("发消息"));
    }

    @Test
    public void searchFindsDepartmentsAndContactsAndInConversationsAlsoGroupsAndMessages() {
        AppDriver app = admin().tap("main_contact").tap("搜索联系人、部门").waitForScreen("SearchActivity");
        // A department result opens its DepartmentActivity.
        app.type("et_search", "研发").waitFor("研发部").tap("研发部").waitForScreen("DepartmentActivity").back();
        app.type("et_search", "李").waitFor("李娜");
        // Typing replaces the query, so the department no longer matches a name fragment.
        assertFalse(app.isShown("研发部"));
        app.tap("李娜").waitForScreen("UserInfoActivity").back().back();

        EMMessage sent = EMMessage.createTxtSendMessage("周末聚餐", "u2");
        // Records a sent text in the u2 conversation so the conversation search has a message to
        // find.
        ChatMsgManager.getInstance().transmitMsgAndRefresh(sent, "周末聚餐", "李娜", 1);
        app.tap("main_conversation").tap("view_search").waitForScreen("SearchActivity");
        // Search opened from the conversation tab also matches the company name, which contact
        // search is not shown to do.
        app.type("et_search", "星河").waitFor("星河科技有限公司");
        app.type("et_search", "聚餐").waitFor("周末聚餐").tap("周末聚餐").waitForScreen("ChatActivity");
        assertEquals("u2", app.current().getIntent().getStringExtra("easeMobAccount"));
        // Opening a message result passes the message id along with the account, so the chat can
        // locate that message.
        assertEquals(sent.getMsgId(), app.current().getIntent().getStringExtra("easemob_message_id"));
    }

    @Test
    public void thePickerKeepsLockedMembersReturnsTheSelectionAndForwardsToTheChat() {
        AppDriver app = researchDepartment(admin()).tap("btn_department_manage").waitForScreen("DepartmentManageActivity")
                .tap("btn_department_member_add").waitForScreen("SelectContactActivity");
        // The department's existing member is locked: tapping him does not deselect him, and the
        // confirm button still counts 1.
        assertTrue(app.tap("张伟").isShown("确定(1)"));
        app.type("et_select_filter", "王");
        // The filter hides contacts whose names don't match.
        assertFalse(app.isShown("李娜"));
        app.tap("王强").tap("btn_save").waitForScreen("DepartmentManageActivity").waitFor("王强");
        // After saving, department 11 holds the locked member and the new one, uids 1 and 3.
        assertEquals(Arrays.asList(1L, 3L), DepartmentManager.INSTANCE.getDepartment(11).getMembers());

        // Starts the picker with a forwarding intent for the text "周末聚餐" (type 1).
        AppDriver pick = AppDriver.start(SelectContactActivity.class,
                ResourcesFlusher.INSTANCE.transmitMsgIntent(app.current(), "周末聚餐", 1));
        pick.tap("btn_save");
        // Saving with nothing chosen leaves the picker open.
        assertFalse(pick.isClosed());
        pick.tap("李娜").tap("btn_save");
        assertTrue(pick.isClosed());
        EMMessage last = EMClient.getInstance().chatManager().getConversation("u2").getLastMessage();
        // Choosing a contact and saving closes the picker and puts the text at the end of that
        // contact's conversation (u2).
        assertEquals("周末聚餐", ((EMTextMessageBody) last.getBody()).getMessage());
    }

    /**
     * Looks for each expected text only after the previous match. With texts [A, B, A, C] and
     * expected A, C: A is found at 0 (at = 0), then C is found at index 2 of sublist(1, 4) (at =
     * 3). The earliest later occurrence is used, a missing text fails with the full list in the
     * message, and an empty expected list passes.
     */
    private static void assertInOrder(List<String> texts, String... expected) {
        int at = -1;
        for (String text : expected) {
            int next = texts.subList(at + 1, texts.size()).indexOf(text);
            assertTrue(text + " not in order in " + texts, next >= 0);
            at += next + 1;
        }
    }

    private static void touch(View bar, int action, String letter) {
        // Aims at the centre of the letter's cell. For example, with height 540 and the letter at
        // index 7 of 27 entries, y = 540 × 7.5 / 27 = 150.
        float y = bar.getHeight() * (Arrays.asList(SlideBar.LETTERS).indexOf(letter) + 0.5f) / SlideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and x is the bar's horizontal centre, so only the y position
        // selects the letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0));
    }

    /** One more employee of 星河科技, in no department, in the replacement server's store. */
    private void addColleagueWithoutDepartment(long uid, String name) throws Exception {
        // Reaches the server's private "store" field and then its "data" JsonObject. A renamed
        // field makes this throw NoSuchFieldException.
        Field storeField = ReplacementServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field dataField = store.getClass().getDeclaredField("data");
        dataField.setAccessible(true);
        JsonObject data = (JsonObject) dataField.get(store);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("name", name);
        // Follows the same "u" + uid IM account pattern the tests rely on.
        user.addProperty("imAccount", "u" + uid);
        data.getAsJsonArray("users").add(user);
        JsonObject employee = new JsonObject();
        employee.addProperty("uid", uid);
        // An empty departs array makes the colleague an employee with no department.
        employee.add("departs", new JsonArray());
        for (JsonElement company : data.getAsJsonArray("companies")) {
            // Only company id 1 receives the employee. If no company matches, the user exists but
            // works for no company.
            if (company.getAsJsonObject().get("id").getAsLong() == 1) {
                company.getAsJsonObject().getAsJsonArray("employees").add(employee);
            }
        }
    }
}
