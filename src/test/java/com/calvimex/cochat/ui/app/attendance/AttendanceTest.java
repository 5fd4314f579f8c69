/*
 * Exercises the attendance screen by fixing the replacement server's clock and the device's
 * reported position before each step, then reading screen texts, whether the punch button is
 * enabled, and the extras passed to screens it opens. at pins the server clock to a day and
 * minute, atTheOffice places the device and logs in, and open reaches the attendance screen and
 * waits for the day's rule. onPage and tapOn reach into the normal or the field fragment directly,
 * since both pages exist at once. A fresh server per test keeps punches from carrying over.
 */
package com.calvimex.cochat.ui.app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvimex.cochat.Start;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.util.EncryptUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.haibin.calendarview.CalendarView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.InProcessChatServer;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

import backend.ReplacementServer;

/**
 * Attendance from the app tab, located through Android's location service, against the replacement server's rule
 * for 星河科技 (09:00-18:00 on weekdays, overtime from 19:00, 500 m around its office); 李娜 clocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = Start.Geocoding.class)
public class AttendanceTest {
    /**
     * A fixed weekday, so the weekday rule applies no matter when the tests run.
     */
    private static final LocalDate WEDNESDAY = LocalDate.of(2025, 1, 8);
    /**
     * The address reported for the office position, expected back on the screen and in punch
     * records.
     */
    private static final String OFFICE = "深圳市南山区科技园科技中一路8号";
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void at(LocalDate day, int hour, int minute) {
        // The clock stays fixed until it is changed again, so every request sees this minute;
        // at(WEDNESDAY, 8, 50) makes a punch ten minutes before the 09:00 start.
        server.clock = Clock.fixed(day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    private static AppDriver atTheOffice() {
        // Places the device and sets the address its position resolves to before login, so the
        // first attendance screen already sees the office.
        Start.locate(22.541, 113.953, OFFICE);
        return AppDriver.loginAs("13800000002", "123456");
    }

    /** Opens attendance from the app tab and waits for the day's rule. */
    private static AppDriver open(AppDriver app) {
        // The screen is ready only once the rule's start-time label shows.
        return app.tap("应用").waitFor("考勤").tap("考勤").waitForScreen("AttendanceActivity").waitFor("上班时间");
    }

    private static View onPage(AppDriver app, boolean out, int id) {
        AttendanceActivity screen = (AttendanceActivity) app.current();
        // Both pages are fields of the activity; choosing one avoids matching an id that exists on
        // both.
        return (out ? screen.outFragment : screen.normalFragment).getView().findViewById(id);
    }

    private static AppDriver tapOn(AppDriver app, boolean out, int id) {
        onPage(app, out, id).performClick();
        // Settle lets the work the click starts finish before the caller looks at the screen.
        return app.settle();
    }

    private static JsonObject record(AppDriver app) {
        // The opened screen receives the punch as a JSON string extra, which is parsed so its
        // fields can be checked.
        return new JsonParser().parse(app.current().getIntent().getStringExtra("attendance_data")).getAsJsonObject();
    }

    @Test
    public void todayIsLocatedJudgedAndInRangeOrNot() {
        at(WEDNESDAY, 8, 50);
        AppDriver app = open(atTheOffice());
        // At 08:50, inside the range, the screen shows the clock-in label, the current time, the
        // rule and the resolved address.
        assertTrue(app.texts().containsAll(Arrays.asList("上班打卡", "08:50", "上班时间09:00", "下班时间18:00", OFFICE)));
        assertTrue(onPage(app, false, R.id.btn_attendance_go_background).isEnabled());
        assertFalse(app.isShown("不在考勤范围内"));

        // Moves the device 0.059° of latitude north, about 6.5 km, well beyond the 500 m range.
        Start.locate(22.60, 113.953, "深圳市南山区西丽");
        app.back();
        // The screen is reopened so it locates again and disables the punch button.
        open(app);
        assertTrue(app.isShown("不在考勤范围内"));
        assertFalse(onPage(app, false, R.id.btn_attendance_go_background).isEnabled());
    }

    @Test
    public void theChatAttendanceCardOpensAttendance() {
        at(WEDNESDAY, 8, 50);
        AppDriver app = atTheOffice();
        // The attendance app's card, as the company's server sends it: its content under the app's own key.
        EMMessage card = EMMessage.createTxtSendMessage(EncryptUtil.INSTANCE.encrypt("打卡提醒"), "u2");
        card.setFrom("sysa_attendance");
        card.setAttribute("ext", EncryptUtil.INSTANCE.encrypt("{\"companyId\":1,\"clock\":{\"clockTime\":\"2025-01-08 09:00\",\"clockType\":0}}"));
        InProcessChatServer.deliver(card);
        // Tapping the message and then its clock time leads to the attendance screen.
        app.waitFor("打卡提醒").tap("打卡提醒").waitFor("2025-01-08 09:00").tap("2025-01-08 09:00")
                .waitForScreen("AttendanceActivity").waitFor("上班时间09:00");
    }

    @Test
    public void clockInThenLeaveEarlyAfterTheConfirmThenClockAgain() {
        at(WEDNESDAY, 8, 50);
        AppDriver app = open(atTheOffice());
        // An 08:50 punch comes before the 09:00 start and succeeds as a normal clock-in.
        app.tap("btn_attendance_go_background").waitFor("上班打卡成功");
        assertTrue(app.texts().containsAll(Arrays.asList("打卡时间08:50", "打卡地点: " + OFFICE)));

        at(WEDNESDAY, 17, 0);
        // At 17:00, before the 18:00 end, the button offers an early clock-out, while the morning
        // punch still reads normal.
        open(app.back()).waitFor("早退打卡");
        assertTrue(app.isShown("正常"));
        app.tap("btn_attendance_go_background").waitFor("还未到下班时间，确定要早退打卡吗？");
        assertTrue(app.isShown("17:00"));
        // Cancelling the confirm dialog sends no punch.
        app.tap("tv_attendance_cancel");
        assertFalse(app.isShown("早退打卡成功"));
        // Confirming records the early clock-out and offers a correction.
        app.tap("btn_attendance_go_background").tap("tv_attendance_confirm").waitFor("早退打卡成功");
        assertTrue(app.isShown("申请补卡"));

        at(WEDNESDAY, 18, 30);
        open(app.back()).waitFor("早退");
        // At 18:30 the update replaces the early punch: afterwards exactly two punch times show,
        // clock-in and clock-out, with no early mark.
        app.tap("更新打卡").waitFor("下班打卡成功");
        open(app.back()).waitFor("打卡时间18:30");
        assertFalse(app.isShown("早退"));
        assertEquals(2, app.texts().stream().filter(t -> t.startsWith("打卡时间")).count());
    }

    @Test
    public void aPunchThatTheRuleNoLongerAllowsShowsTheServersWord() {
        at(WEDNESDAY, 23, 58);
        AppDriver app = open(atTheOffice());
        // The screen opened at 23:58; the server's clock then moves 90 s ahead to 23:59:30, so it
        // refuses the punch the screen still offers and the screen shows the server's message.
        server.clock = Clock.offset(server.clock, Duration.ofSeconds(90));
        app.tap("btn_attendance_go_background").waitFor("当前不在打卡时间段内");
        assertFalse(app.isShown("打卡成功"));
    }

    @Test
    public void fieldClockInShowsThePlaceAndSendsTheMemoTrimmed() {
        at(WEDNESDAY, 14, 0);
        AppDriver app = open(atTheOffice()).tap("外勤打卡");
        // The field page shows its map and hides the placeholder.
        assertEquals(View.VISIBLE, onPage(app, true, R.id.map_attendance).getVisibility());
        assertEquals(View.GONE, onPage(app, true, R.id.map_attendance_placeholder).getVisibility());

        // The memo is padded with spaces to show that the record stores it trimmed.
        tapOn(app, true, R.id.btn_attendance_go_background).type("et_attendance_note", "  拜访客户  ")
                .tap("tv_attendance_confirm").waitFor("外勤审批");
        tapOn(app, true, R.id.tv_attendance_result_request_waiqin).waitForScreen("OutActivity");
        JsonObject record = record(app);
        assertEquals("拜访客户", record.get("memo").getAsString());
        // The stored record is expected to have type 2 and the office address.
        assertEquals(2, record.get("type").getAsInt());
        assertEquals(OFFICE, record.get("address").getAsString());
    }

    @Test
    public void aLateRecordAsksForAMakeUpKeepsItsIdThenOpensItAndOvertimeAsksForOvertime() {
        at(WEDNESDAY, 9, 30);
        AppDriver app = open(atTheOffice());
        // A 09:30 punch is late, and the result offers a correction.
        app.tap("btn_attendance_go_background").waitFor("迟到打卡成功").tap("申请补卡").waitForScreen("BudakaActivity");
        Intent form = app.current().getIntent();
        // The correction form receives status 13 and the rule's start as the clock-in time, not
        // the moment of the punch.
        assertEquals(13, form.getIntExtra("attendance_data_status", -1));
        assertEquals("2025-01-08 09:00:00", record(app).get("clockinDate").getAsString());
        app.type("et_approve_reason", "地铁故障").tap("btn_approve_budaka_submit").waitForScreen("AttendanceActivity");
        // Once the correction is submitted, the same button opens the approval detail, carrying an
        // id the server assigned.
        app.tap("申请补卡").waitForScreen("BudakaDetailActivity");
        long id = app.current().getIntent().getLongExtra("approve_id", -1);
        assertTrue(id > 0);
        app.back().back();

        at(WEDNESDAY, 19, 30);
        open(app).waitFor("加班打卡");
        // At 19:30, after overtime begins at 19:00, the punch offers an overtime request.
        app.tap("btn_attendance_go_background").waitFor("加班打卡成功").tap("申请加班").waitForScreen("OtActivity");
        assertEquals(1, record(app).get("clockinStatus").getAsInt());
        // The overtime form receives the rule's 19:00 overtime start as epoch milliseconds in the
        // system zone.
        assertEquals(WEDNESDAY.atTime(19, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                app.current().getIntent().getLongExtra("attendance_rule_ot_time", -1));
    }

    @Test
    public void aFieldRecordKeepsTheApprovalItAskedForThenOpensIt() {
        at(WEDNESDAY, 14, 0);
        AppDriver app = open(atTheOffice()).tap("外勤打卡");
        tapOn(app, true, R.id.btn_attendance_go_background).tap("tv_attendance_confirm").waitFor("外勤审批");
        open(app.back()).tap("外勤打卡");
        // Before any approval, the request button opens the field-work form with this record.
        tapOn(app, true, R.id.tv_attendance_request_waiqin).waitForScreen("OutActivity");
        app.type("et_approve_reason", "客户现场").tap("btn_approve_out_submit").waitForScreen("AttendanceActivity");
        // After submitting, the same button opens that approval's detail instead.
        tapOn(app, true, R.id.tv_attendance_request_waiqin).waitForScreen("OutDetailActivity");
        assertTrue(app.current().getIntent().getLongExtra("approve_id", -1) > 0);
    }

    @Test
    public void historyMarksTheMonthAndListsTheDay() throws Exception {
        // Uses today's date because the history calendar opens on the current month.
        LocalDate today = LocalDate.now();
        at(today, 10, 0);
        AppDriver app = open(atTheOffice());
        app.tap("btn_attendance_go_background").waitFor("打卡时间10:00");
        app.tap("iv_attendance_more").waitForScreen("AttendanceHistoryActivity").waitFor("10:00");
        assertTrue(app.isShown("上班时间"));
        app.tap("申请补卡").waitForScreen("BudakaActivity").back();
        ((RecyclerView) app.find("rv_attendance_detail")).getAdapter().notifyDataSetChanged();
        assertTrue(app.settle().isShown("10:00"));
        // The calendar's marked days are read through reflection from its private schemes map.
        Field schemes = CalendarView.class.getDeclaredField("schemes");
        schemes.setAccessible(true);
        Map<?, ?> marked = (Map<?, ?>) schemes.get(app.find("calendarView"));
        // The map's keys are dates formatted as yyyyMMdd with no separators.
        assertTrue(marked.containsKey(today.format(DateTimeFormatter.BASIC_ISO_DATE)));
    }

    /** A day with many field punches, scrolled to its end and back: the on- and off-duty rows show no field address. */
    @Test
    public void aLongDayScrolledBackShowsNoFieldAddressOnTheDutyRows() throws Exception {
        at(LocalDate.now(), 10, 0);
        AppDriver app = open(atTheOffice());
        app.tap("btn_attendance_go_background").waitFor("打卡时间10:00");
        // The server's punch store is reached through reflection so many punches can be added
        // without clicking each one.
        Field storeField = ReplacementServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field punchesField = store.getClass().getDeclaredField("punches");
        punchesField.setAccessible(true);
        JsonArray punches = (JsonArray) punchesField.get(store);
        // The most recent punch is the clock-in just made, and the copies are based on it.
        JsonObject onDuty = punches.get(punches.size() - 1).getAsJsonObject();
        for (int i = 1; i <= 20; i++) {
            JsonObject field = onDuty.deepCopy();
            field.addProperty("id", 90000 + i);
            field.addProperty("type", 2);
            // Twenty copies of type 2, one minute apart after the clock-in, each with its own id
            // and address.
            field.addProperty("time", onDuty.get("time").getAsLong() + i * 60000L);
            field.addProperty("address", "客户现场" + i);
            punches.add(field);
        }
        RecyclerView list = app.tap("iv_attendance_more").waitForScreen("AttendanceHistoryActivity").waitFor("10:00").find("rv_attendance_detail");
        while (list.canScrollVertically(1)) list.scrollBy(0, 100);
        app.settle();
        while (list.canScrollVertically(-1)) list.scrollBy(0, -100);
        app.settle();
        // Positions 0 and 1 are the clock-in and clock-out rows, and each must hide its location.
        for (int position = 0; position < 2; position++) {
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            assertEquals(View.GONE, row.findViewById(R.id.tv_attendance_detail_location).getVisibility());
        }
    }
}
