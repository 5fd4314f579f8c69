/*
 * Robolectric tests for group chats that run against a ReplacementServer started and stopped
 * around each test. Most tests begin with withNewGroup(), which logs in with phone 13800000001 and
 * creates a group with two colleagues from the conversation tab's more menu, leaving that group's
 * chat open. Checks read the screens through AppDriver and the stored ChatGroup records through
 * groups(), which drops type 2 groups. A test can therefore treat an empty groups() as proof that
 * every group the user joined has been removed.
 */
package com.calvimex.cochat.ui.chat;

import static com.calvimex.cochat.ui.chat.Chats.arrives;
import static com.calvimex.cochat.ui.chat.Chats.groupNotice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.db.entity.ChatGroup;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.testing.AppDriver;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.ReplacementServer;

/**
 * Group chats from the start: creating one, its settings and members, leaving it or being removed from it.
 * 张伟 (u1, uid 1) is signed in; 李娜 (uid 2) and 王强 (uid 3) are his colleagues.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private ReplacementServer server;

    @Before
    public void start() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The chat groups stored for 张伟 but the company's own group. */
    private static List<ChatGroup> groups() {
        // Type 2 groups are excluded, so this list holds only groups the user created or joined.
        return ChatGroupManager.INSTANCE.getUserChatGroups().stream().filter(g -> g.getType() != 2).collect(Collectors.toList());
    }

    private static String title(AppDriver app) {
        return ((TextView) app.find("header_title_text_tv")).getText().toString();
    }

    /** Creates a group with 李娜 and 王强 through main's "more" menu; the group chat is then open. */
    private static AppDriver withNewGroup() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        app.tap("conversation_more_iv").tap("发起群聊").waitForScreen("SelectContactActivity");
        // Waiting for the invite notice confirms creation finished before the caller goes on.
        return app.tap("李娜").tap("王强").tap("btn_save").waitForScreen("ChatActivity").waitFor("张伟邀请李娜、王强加入了群聊");
    }

    @Test
    public void aGroupIsCreatedFromMainsMenuAndFromAChatAndListedInMyGroups() {
        AppDriver app = withNewGroup();
        assertEquals("张伟、李娜、王强的群聊", title(app));
        ChatGroup group = groups().get(0);
        // Members are listed by uid, 1, 2 and 3, and the creator, uid 1, is the admin.
        assertEquals(Arrays.asList(1L, 2L, 3L), group.getMembers());
        assertEquals(1L, (long) group.getAdmin());
        app.back().waitFor("张伟、李娜、王强的群聊");

        arrives("u2", "u1", "拉个群吧", 1);
        app.waitFor("拉个群吧").tap("拉个群吧").waitForScreen("ChatActivity").tap("chat_more_iv").tap("btn_add_member");
        // Adding a member from a one-to-one chat creates a second group with the same three
        // people, so two groups are stored afterwards.
        app.waitForScreen("SelectContactActivity").tap("王强").tap("btn_save").waitForScreen("ChatActivity");
        app.waitFor("张伟邀请李娜、王强加入了群聊");
        assertEquals(2, groups().size());

        app.back().back().tap("conversation_more_iv").tap("我的群聊").waitForScreen("ChatGroupsActivity");
        List<String> shown = app.texts();
        // Both groups share the same default name, so it is expected twice in the list.
        assertEquals(2, shown.stream().filter("张伟、李娜、王强的群聊"::equals).count());
        app.tap("张伟、李娜、王强的群聊").waitForScreen("ChatActivity");
    }

    @Test
    public void groupSettingsRenameSetTheNoticeAndManageMembers() {
        AppDriver app = withNewGroup();
        app.tap("chat_more_iv").waitForScreen("ChatGroupSettingActivity");
        app.tap("btn_group_name").waitForScreen("EditInfoActivity").type("et_edit_info", "项目组").tap("btn_edit_info_save");
        app.waitForScreen("ChatGroupSettingActivity").waitFor("项目组");
        app.tap("btn_group_notice").waitForScreen("EditInfoActivity").type("et_edit_info", "周五发版").tap("btn_edit_info_save");
        app.waitForScreen("ChatGroupSettingActivity").waitFor("周五发版");
        ChatGroup group = groups().get(0);
        assertEquals("项目组", group.getName());
        assertEquals("周五发版", group.getDesc());

        app.tap("btn_group_member").waitForScreen("ChatGroupMemberManageActivity").waitFor("群成员(3)");
        // The first remove tap comes with no member selected; only after selecting the u3 entry
        // does the next tap drop the count from 3 to 2.
        app.tap("btn_group_member_menu").tap("移除成员").tap("tv_group_member_remove").pause(300);
        app.tap("王强").tap("tv_group_member_remove").waitFor("群成员(2)");
        assertFalse(app.isShown("王强"));
        app.tap("btn_group_member_menu").tap("添加成员").waitForScreen("SelectContactActivity").tap("王强").tap("btn_save");
        app.waitForScreen("ChatGroupMemberManageActivity").waitFor("群成员(3)");
        // Re-adding the member restores the same member list in uid order.
        assertEquals(Arrays.asList(1L, 2L, 3L), groups().get(0).getMembers());

        app.back().back().waitForScreen("ChatActivity");
        assertEquals("项目组", title(app));
        assertTrue(app.isShown("张伟将王强移出了群聊"));
        // The removal notice must name the removed member; the second check rules out a notice
        // built with an empty name.
        assertFalse(app.isShown("张伟将移出了群聊"));
    }

    @Test
    public void leavingAGroupOrBeingRemovedFromItEndsIt() {
        AppDriver app = withNewGroup();
        String first = groups().get(0).getEasemobId();
        // Leaving through the confirm dialog returns to main, empties the stored groups and
        // deletes the group's chat conversation.
        app.tap("chat_more_iv").tap("btn_group_exit").tap("退出").waitForScreen("MainActivity").pause(300);
        assertTrue(groups().isEmpty());
        assertNull(EMClient.getInstance().chatManager().getConversation(first));
        assertFalse(app.isShown("张伟、李娜、王强的群聊"));

        // A second group with just one colleague, so its default name lists two people.
        app.tap("conversation_more_iv").tap("发起群聊").tap("李娜").tap("btn_save").waitForScreen("ChatActivity");
        String second = groups().get(0).getEasemobId();
        // removed while the chat is open: the chat closes, and its pending reload finds no screen to fill
        groupNotice("u2", second, NoticeMessageBean.ACTION_GROUP_MEMBER_REMOVE, "李娜将张伟移出了群聊", Arrays.asList(1L));
        // The user is told about the removal and main opens again.
        app.waitFor("你已被移出群聊“张伟、李娜的群聊”").waitForScreen("MainActivity").pause(300);
        assertTrue(groups().isEmpty());
    }
}
