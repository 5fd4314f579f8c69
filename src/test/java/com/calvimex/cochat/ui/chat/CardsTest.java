/*
 * Checks how chat rows render the cards that other users and the company server send, and that
 * actions taken on the server reach the signed-in app through the chat service. Each test runs
 * against a fresh replacement server. Messages are injected with the Chats helpers, or produced by
 * calling server endpoints as another user through a Phone. rows turns the open chat into one
 * entry per adapter position, holding the row's class and its visible texts, which assertRow
 * compares; cardOf finds one approval row by its reason so its buttons can be clicked. Approval
 * outcomes are then read from the local chat store, and once more as the next approver.
 */
package com.calvimex.cochat.ui.chat;

import static com.calvimex.cochat.ui.chat.Chats.appCard;
import static com.calvimex.cochat.ui.chat.Chats.card;
import static com.calvimex.cochat.ui.chat.Chats.groupNotice;
import static com.calvimex.cochat.ui.chat.Chats.notification;
import static com.calvimex.cochat.ui.chat.Chats.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvimex.chatbase.bean.ApproveBean;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.chatbase.view.BaseChatRow;
import com.calvimex.chatbase.view.ChatRowApprove;
import com.calvimex.chatbase.view.ChatRowAttendance;
import com.calvimex.chatbase.view.ChatRowNotice;
import com.calvimex.chatbase.view.ChatRowReceiveAppShare;
import com.calvimex.chatbase.view.ChatRowReceiveFolder;
import com.calvimex.chatbase.view.ChatRowReceiveFriendRecommend;
import com.calvimex.chatbase.view.ChatRowReceiveLinkShare;
import com.calvimex.chatbase.view.ChatRowReceivePrivateTask;
import com.calvimex.chatbase.view.ChatRowReceiveProjectTask;
import com.calvimex.chatbase.view.ChatRowReceiveThirdPartyNotice;
import com.calvimex.chatbase.view.ChatRowReceiveWorkGroup;
import com.calvimex.chatbase.view.ChatRowSchedule;
import com.calvimex.cochat.adapter.ChatAdapter;
import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.ui.chat.Chats.Phone;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;

/**
 * Message cards as the chat shows them, and what the company server sends through the chat service: approval and
 * notice cards, department changes, group changes. 张伟 (u1, the admin) is signed in; 李娜 (u2) uses her own phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * A new server is started for every test, so the leaves, notices, departments and groups each
     * job creates do not carry over.
     */
    private ReplacementServer server;

    @Before
    public void start() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Every row of the open chat, each scrolled into view: its class, and the texts it shows. */
    private static List<Object[]> rows(AppDriver app) {
        RecyclerView list = app.find("rv_chat");
        List<Object[]> rows = new ArrayList<>();
        // Each position is scrolled to, and the list is measured and laid out again at its current
        // size, so the holder for that position is bound before it is read; rows far off screen
        // would otherwise have no holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.settle();
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            // Each entry is {row view class, visible texts}, in adapter order.
            rows.add(new Object[]{row.getClass(), texts});
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped along with its whole subtree, so text in hidden parts
        // of a row never counts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void assertRow(Object[] row, Class<? extends BaseChatRow> type, String text) {
        assertEquals(type, row[0]);
        // On failure, the message prints all of the row's texts next to the missing one.
        assertTrue(row[1] + " has no " + text, ((List<?>) row[1]).contains(text));
    }

    @Test
    public void cardsShowAsTheirRows() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        // Nine cards from u2 to u1, each with its own kind, JSON payload and list summary; they
        // land in one chat in this order, so rows 0 to 8 match them.
        card("u2", "u1", "shareCloudStorageFile", "{\"storageType\":2,\"storageName\":\"季度报表\",\"storageId\":\"5\"}", "[云盘文件]");
        card("u2", "u1", "linkShare", "{\"title\":\"新品发布会\",\"content\":\"周三下午两点\",\"clickUrl\":\"http://example.com\"}", "[链接]");
        card("u2", "u1", "appShare", "{\"appName\":\"报销助手\",\"content\":\"一键报销\"}", "[应用]");
        card("u2", "u1", "FriendRecommend", "{\"friendEaseAccount\":\"u3\",\"friendNickname\":\"王强\"}", "[好友推荐]");
        card("u2", "u1", "groupShare", "{\"groupId\":\"g9\",\"companyName\":\"远山贸易有限公司\"}", "[工作群]");
        card("u2", "u1", "privateTask", "{\"taskEditType\":0,\"taskName\":\"写周报\",\"content\":\"周五前交\",\"principalName\":\"张伟\",\"participatorName\":\"李娜\"}", "[任务]");
        card("u2", "u1", "thirdPartyNotice", "{\"taskEditType\":0,\"taskName\":\"对账\",\"content\":\"月底对账\",\"principalName\":\"张伟\",\"participatorName\":\"王强\"}", "[通知]");
        card("u2", "u1", "TaskNotify", "{\"taskInfo\":{\"taskName\":\"官网改版\",\"builderName\":\"李娜\",\"taskPictures\":[]}}", "官网改版 有新的反馈");
        card("u2", "u1", "schedule", "{\"title\":\"季度总结会\",\"startTime\":\"2024-06-01 09:00:00\",\"endTime\":\"2024-06-01 10:00:00\",\"address\":\"三楼会议室\"}", "[日程]");
        // The last card's summary "[日程]" shows in the conversation list once the cards have
        // arrived, and tapping it opens the chat with u2.
        app.waitFor("[日程]").tap("[日程]").waitForScreen("ChatActivity").pause(300);

        List<Object[]> rows = rows(app);
        assertRow(rows.get(0), ChatRowReceiveFolder.class, "季度报表");
        assertRow(rows.get(1), ChatRowReceiveLinkShare.class, "新品发布会");
        assertRow(rows.get(2), ChatRowReceiveAppShare.class, "报销助手");
        assertRow(rows.get(3), ChatRowReceiveFriendRecommend.class, "王强");
        assertRow(rows.get(4), ChatRowReceiveWorkGroup.class, "远山贸易有限公司");
        assertRow(rows.get(5), ChatRowReceivePrivateTask.class, "周五前交");
        assertRow(rows.get(6), ChatRowReceiveThirdPartyNotice.class, "月底对账");
        // The project task row wraps the task name in # marks.
        assertRow(rows.get(7), ChatRowReceiveProjectTask.class, "#官网改版#");
        assertRow(rows.get(8), ChatRowSchedule.class, "季度总结会");
        app.back();

        // The attendance card comes from the sysa_attendance account, so it opens a chat of its
        // own whose first row is checked.
        appCard("sysa_attendance", "u1", "clock", "{\"clockTime\":\"08:55\",\"clockType\":1}", "[考勤]");
        app.waitFor("[考勤]").tap("[考勤]").waitForScreen("ChatActivity").pause(300);
        assertRow(rows(app).get(0), ChatRowAttendance.class, "08:55");
    }

    @Test
    public void anApprovalCardIsAgreedOrRefusedInTheChat() throws Exception {
        // u2 acts from her own phone, calling the server directly.
        Phone liNa = new Phone(server, "13800000002");
        List<String> ids = new ArrayList<>();
        for (String reason : new String[]{"家里有事", "去医院", "看牙"}) {
            // All three leaves span the same period, 1717232400000 − 1717203600000 = 28,800,000
            // ms, which is eight hours; each response's id is kept for the approval calls.
            JsonElement applied = liNa.call("leave/applyLeave", "leaveTypeId", "1", "startTime", "1717203600000", "endTime", "1717232400000", "reason", reason);
            ids.add(applied.getAsJsonObject().get("id").getAsString());
        }
        // u2 acts on her third leave before u1 sees it, and the later checks expect this card to
        // read as withdrawn.
        liNa.call("approve/action", "businessId", ids.get(2), "approveType", "1", "action", "0");

        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        // The approval chat is entered through its summary in the conversation list.
        app.waitFor("李娜的请假待你审批").tap("李娜的请假待你审批").waitForScreen("ChatActivity").pause(300);
        cardOf(app, "家里有事").findViewById(R.id.approve_agree_tv).performClick();
        assertTrue(app.pause(500).isShown("已同意"));
        cardOf(app, "去医院").findViewById(R.id.approve_reject_tv).performClick();
        assertTrue(app.pause(500).isShown("已驳回"));
        cardOf(app, "看牙").findViewById(R.id.approve_agree_tv).performClick();
        // Agreeing to the withdrawn leave is answered with "this approval has ended", and that row
        // reads "withdrawn".
        assertTrue(app.pause(500).isShown("该审批已结束"));
        assertTrue(app.isShown("已撤销"));

        // The assertions read the cards in the order the leaves were applied for: agreed, refused,
        // withdrawn.
        List<EMMessage> cards = EMClient.getInstance().chatManager().getConversation("sysa_approve").getAllMessages();
        // The agreed card's deal action is 1 and the refused card's is 9.
        assertEquals(1, new ChatInfoObj(cards.get(0)).getApproveBean().getDealAction());
        assertEquals(9, new ChatInfoObj(cards.get(1)).getApproveBean().getDealAction());
        // the withdrawn one: the refusal's toast code (0) is kept, and the row reads "withdrawn"
        assertEquals(0, new ChatInfoObj(cards.get(2)).getApproveBean().getDealAction());
        // the agreed one goes on to the next approver, 王强
        signInAs("u3");
        // The next approver's approval chat holds exactly one card, the leave u1 agreed to.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("sysa_approve").getAllMsgCount());
    }

    /** The approval card of the open chat that shows this reason, scrolled into view. */
    private static View cardOf(AppDriver app, String reason) {
        RecyclerView list = app.find("rv_chat");
        // The reason is matched against each approval bean's content1 in the adapter's data rather
        // than on screen, so a card outside the visible area is found and then scrolled to.
        ChatAdapter adapter = (ChatAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (reason.equals(adapter.mData.get(i).getApproveBean().getContent1())) {
                list.scrollToPosition(i);
                app.settle();
                // From the reason's text view, parents are climbed up to the enclosing
                // ChatRowApprove, whose agree and reject buttons the caller clicks.
                View view = app.find(reason);
                while (!(view instanceof ChatRowApprove)) view = (View) view.getParent();
                return view;
            }
        }
        // If no approval card has that reason, the test fails.
        throw new AssertionError("no card for " + reason);
    }

    @Test
    public void whatTheCompanyServerSendsReachesTheApp() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        Phone liNa = new Phone(server, "13800000002");
        // Publishing a notice as u2 makes a card from sysa_notice arrive; its title shows in the
        // conversation list, and a system notification is posted for that account.
        liNa.call("notice/add", "title", "端午放假通知", "content", "6月10日放假一天", "files", "[]", "pics", "[]");
        app.waitFor("端午放假通知");
        assertNotNull(notification("sysa_notice"));
        app.tap("端午放假通知").waitForScreen("ChatActivity").pause(300);
        assertRow(rows(app).get(0), ChatRowNotice.class, "6月10日放假一天");
        app.back();

        // the admin's other device adds a department: the contacts tab shows it without a refresh
        app.tap("通讯录");
        // A second Phone with the signed-in admin's number stands for another device, and the new
        // department appears in the open contacts tab without a refresh.
        new Phone(server, "13800000001").call("department/create", "depart_name", "市场部", "sup_id", "0");
        app.waitFor("市场部");

        // 李娜 makes a group with 张伟, then renames it; her app tells the group each time
        JsonObject group = liNa.call("group/create", "group_name", "李娜、张伟的群聊", "users", "[\"1\"]").getAsJsonObject();
        // The group's chat-service id is kept so the group notices can be sent to it.
        String imId = group.get("imId").getAsString();
        // The group-created notice is sent as u2; opening it shows the group's first name as the
        // chat's title.
        groupNotice("u2", imId, NoticeMessageBean.ACTION_GROUP_CREATE, "李娜邀请张伟加入了群聊");
        app.tap("消息").waitFor("李娜邀请张伟加入了群聊").tap("李娜邀请张伟加入了群聊").waitForScreen("ChatActivity");
        app.waitFor("李娜、张伟的群聊");
        liNa.call("group/updateInfo", "group_id", group.get("id").getAsString(), "name", "周末爬山");
        // After the rename on the server, the update notice makes the open chat show the new name
        // both in its messages and in the header title.
        groupNotice("u2", imId, NoticeMessageBean.ACTION_GROUP_UPDATE_NAME, "李娜修改了群聊“周末爬山”的信息");
        app.waitFor("李娜修改了群聊“周末爬山”的信息").waitFor("周末爬山");
        assertEquals("周末爬山", ((TextView) app.find("header_title_text_tv")).getText().toString());
    }
}
