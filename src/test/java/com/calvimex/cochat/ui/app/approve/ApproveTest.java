/*
 * Drives the approval screens end to end through AppDriver, with a ReplacementServer started
 * before each test and stopped after it, so neither the server's state nor its clock carries over
 * from one test to the next. The private helpers chain into one flow. approvals logs in and opens
 * the approvals home, and form opens a type and waits until its submit button is enabled. pick and
 * turn set pickers, and note and submit finish a form. as switches user by logging out from the
 * main screen. Tests then assert on list texts and on which action bars a detail screen shows to
 * the viewing user.
 */
package com.calvimex.cochat.ui.app.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.ui.app.approve.feiyong.FeiYongDetailActivity;
import com.calvimex.cochat.ui.app.approve.leave.LeaveDetailActivity;
import com.calvimex.cochat.ui.app.approve.out.OutDetailActivity;
import com.calvimex.cochat.ui.main.MainActivity;
import com.calvimex.cochat.util.ResourcesFlusher;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;

/**
 * Approvals from the start (应用 → 审批), against the replacement server. In c1 an approval goes to 张伟 then 王强
 * (the applicant left out) and is copied to 李娜.
 *
 * Each form is submitted once; the out-of-office form of the map (OutManualActivity) also stands for the one that
 * the attendance screen opens for a field punch (OutActivity): both load the "outwork" configuration and submit
 * through ApproveModel.submitOut. The clock-in correction starts from an attendance record.
 */
@RunWith(RobolectricTestRunner.class)
public class ApproveTest {
    /**
     * Set anew for each test; the clock-correction test replaces its clock field so the server
     * judges that day at a known hour.
     */
    private ReplacementServer server;

    @Before
    public void startServer() {
        // Started before every test so each test talks to a server it alone owns.
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        // Runs after a failing test as well, because @After always runs, so the next test can
        // start its own server.
        server.stop();
    }

    /** Logs in and opens 应用 → 审批. */
    private static AppDriver approvals(String phone) {
        // All the test accounts share this password; only the phone number chooses the user.
        return open(AppDriver.loginAs(phone, "123456"));
    }

    private static AppDriver open(AppDriver app) {
        // The short pause lets the app tab's page appear before its approval entry is looked up;
        // waiting for the leave label confirms the list of types has been filled.
        return app.tap("应用").pause(300).tap("审批").waitForScreen("ApproveMainActivity").waitFor("请假");
    }

    /** Goes back to the main screen, logs out (我的 → 设置 → 退出登录) and opens the approvals as another user. */
    private static AppDriver as(AppDriver app, String phone) {
        while (!(app.current() instanceof MainActivity)) app.back();
        // Logging out is reached only from the main screen, which is why the loop above backs out
        // of any detail or list first.
        app.tap("我的").tap("view_setting").tap("view_logout").waitForScreen("LoginActivity");
        // Logging in again goes through open, so the new user lands on the approvals home exactly
        // as approvals does; the pause lets the main screen finish loading.
        return open(app.type("et_username", phone).type("et_password", "123456").tap("btn_login")
                .waitForScreen("MainActivity").pause(500));
    }

    /** Opens a form and waits for its settings: the code enables submitting once they have come. */
    private static AppDriver form(AppDriver app, String type, String screen) {
        app.tap(type).waitForScreen(screen).waitFor("提交");
        // Polls at most 250 times at 40 ms, about ten seconds, because submit starts disabled
        // until the form's settings arrive; it returns either way, so settings that never come
        // show up as a failure on the first submit.
        for (int i = 0; i < 250 && !app.find("提交").isEnabled(); i++) app.pause(40);
        return app;
    }

    /** Opens the picker of a field and confirms what it shows first (the first item, or now). */
    private static AppDriver pick(AppDriver app, String field) {
        // Confirming without turning a wheel keeps the picker's initial value; a test that needs
        // another value calls turn between the tap on the field and this confirm.
        return app.tap(field).tap("确定");
    }

    /** Submits a form that is filled in: the toast shows over the approvals home. */
    private static AppDriver submit(AppDriver app, String button) {
        // A successful submit closes the form, so the success toast is awaited over the approvals
        // home rather than the form.
        return app.tap(button).waitForScreen("ApproveMainActivity").waitFor("提交成功");
    }

    /** Turns a wheel of the open picker by delta, as a finger does (the picker hears of the change). */
    private static void turn(AppDriver app, int wheel, int delta) {
        List<NumberPicker> wheels = new ArrayList<>();
        // Walks every window, because the picker dialog has its own window apart from the
        // screen's.
        for (View root : app.windows()) collect(root, wheels);
        // Index 0 is the first picker met in a depth-first walk of the windows, in the order
        // app.windows returns them.
        NumberPicker picker = wheels.get(wheel);
        // Called reflectively with notify true because NumberPicker.setValue does not fire the
        // value-change listener; for example, delta 1 on a wheel showing 5 sets 6, and the dialog
        // hears of it.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, picker.getValue() + delta), ClassParameter.from(boolean.class, true));
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // A picker ends the descent: NumberPicker is itself a ViewGroup, and its inner views are
        // not searched.
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    /** Types a note in the note box and presses the keyboard's done key. */
    private static AppDriver note(AppDriver app, String text) {
        // The note box stays hidden until its button is tapped.
        app.tap("btn_approve_note").type("et_approve_note", text);
        ((EditText) app.find("et_approve_note")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action is sent to the box as a keyboard would send it; settle lets the work it
        // starts finish before the caller waits for the note.
        return app.settle();
    }

    private static boolean barShown(AppDriver app, int bar) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden; the id must
        // exist in the current screen or the call throws.
        return app.current().findViewById(bar).getVisibility() == View.VISIBLE;
    }

    /** Taps the add button of a line-item list until the list refuses; returns the rows it then holds. */
    private static int addRows(AppDriver app, String add, String list) {
        // At most ten taps, stopping as soon as the limit message appears, so the count that
        // follows is the list size once the form refuses another row.
        for (int i = 0; i < 10 && !app.isShown("明细最多添加10条"); i++) app.tap(add);
        // Counted before any deletion, so the value returned is the size at the limit.
        int rows = ((RecyclerView) app.find(list)).getAdapter().getItemCount();
        while (app.isShown("删除")) app.tap("删除");
        // The rows are deleted again until no delete button shows, so the caller fills the form
        // from its remaining rows.
        return rows;
    }

    @Test
    public void onlyTheCompanysEnabledTypesAreOffered() {
        // This user's company, as the server describes it, enables overtime but not purchase or
        // activity funds.
        AppDriver app = approvals("13800000004");
        assertTrue(app.isShown("加班"));
        assertFalse(app.isShown("采购"));
        assertFalse(app.isShown("活动经费"));
    }

    @Test
    public void overtimeListedInMySubmittedFoundBySearchAfterThePauseAndWithdrawn() {
        AppDriver app = form(approvals("13800000001"), "加班", "OtActivity");
        // Submitting the empty form first shows that validation runs before any request, and that
        // the start time is checked first.
        assertTrue(app.tap("btn_approve_ot_submit").isShown("请选择开始时间"));
        pick(app, "ot_start_time_fl");
        pick(app, "ot_end_time_fl").type("et_approve_reason", "周末上线");
        submit(app, "btn_approve_ot_submit");

        // The submitter has nothing waiting for their approval and nothing copied to them; the
        // overtime appears only among what they submitted.
        app.tap("待我审批").waitFor("暂无审批");
        app.tap("抄送我的").waitFor("暂无审批");
        app.tap("我提交的").waitFor("加班事由：周末上线");
        app.tap("iv_approve_search").waitForScreen("ApproveSearchActivity").type("et_search", "上线");
        // Nothing matches right after typing, which shows the search runs after a pause rather
        // than on each key.
        assertFalse(app.isShown("加班事由：周末上线"));
        app.waitFor("加班事由：周末上线").type("et_search", "出差").pause(800);
        // A term that does not match clears the result once the 800 ms pause has passed.
        assertFalse(app.isShown("加班事由：周末上线"));
        app.back();

        app.tap("加班事由：周末上线").waitForScreen("OtDetailActivity").waitFor("我的加班申请");
        // To its submitter the detail shows the submitter's bar and never the approver's.
        assertTrue(barShown(app, R.id.view_approve_submit));
        assertFalse(barShown(app, R.id.view_approve_approval));
        note(app, "请尽快审批").waitFor("审批意见（1）");
        // Deleting goes through a confirm dialog, after which the note list returns to its empty
        // prompt.
        app.tap("删除").tap("tv_dialog_confirm").waitFor("添加审批意见");
        assertFalse(app.isShown("请尽快审批"));
        // Withdrawing hides the submitter's bar and clears each approver's state icon.
        app.tap("btn_approve_action_recall").waitFor("已撤销");
        assertFalse(barShown(app, R.id.view_approve_submit));
        RecyclerView approvers = app.find("rv_approve_person_state");
        // Only the rows laid out as children of the RecyclerView are checked.
        for (int i = 0; i < approvers.getChildCount(); i++) {
            assertNull(((ImageView) approvers.getChildAt(i).findViewById(R.id.iv_approve_state)).getDrawable());
        }
        // The list behind the detail shows the withdrawn state too.
        app.back().waitFor("已撤销");
    }

    @Test
    public void leaveGoesToItsApproversInTurnAndIsRefused() {
        AppDriver app = form(approvals("13800000002"), "请假", "LeaveActivity");
        pick(app, "leave_type_fl");
        pick(app, "leave_start_time_fl");
        pick(app, "leave_end_time_fl").type("et_approve_reason", "看病");
        // With start and end both confirmed at their initial values, the duration is refused;
        // turning the end picker's first wheel by one moves the end forward so the duration
        // becomes valid.
        assertTrue(app.tap("btn_approve_leave_submit").isShown("时长不足或有误，请检查开始和结束时间"));
        app.tap("leave_end_time_fl");
        turn(app, 0, 1);
        submit(app.tap("确定"), "btn_approve_leave_submit");

        // The user the leave is copied to has nothing to approve; the first approver in the chain
        // does.
        as(app, "13800000003").tap("待我审批").waitFor("暂无审批");
        as(app, "13800000001").tap("待我审批").waitFor("李娜的请假").tap("李娜的请假").waitForScreen("LeaveDetailActivity").waitFor("张伟（审批中）");
        assertTrue(barShown(app, R.id.view_approve_approval));
        // Agreeing with a comment quotes that comment, hands the approval to the second approver
        // and hides the first approver's bar.
        app.type("et_approve_approval", "早日康复").tap("btn_approve_action_agree").waitFor("“早日康复”");
        assertTrue(app.isShown("王强（审批中）"));
        assertFalse(barShown(app, R.id.view_approve_approval));

        as(app, "13800000003").tap("待我审批").waitFor("李娜的请假").tap("李娜的请假").waitForScreen("LeaveDetailActivity");
        // The second approver refuses, which marks both that approver's row and the approval as a
        // whole as refused.
        app.tap("btn_approve_action_reject").waitFor("王强（已拒绝）");
        assertTrue(app.isShown("已拒绝"));
        app.back().waitFor("已拒绝");
    }

    @Test
    public void expenseCopiedToLiNaHasNoActionsAndItsApproverPassesIt() {
        AppDriver app = form(approvals("13800000001"), "车辆费用", "FeiYongActivity");
        assertTrue(app.tap("btn_approve_feiyong_submit").isShown("请选择费用类型"));
        pick(app, "yongzhang_type_fl");
        pick(app, "feiyong_time_fl").type("feiyong_amount_et", "88").type("et_approve_reason", "加油");
        submit(app, "btn_approve_feiyong_submit");

        // The copied user reaches the detail through the copied-to-me list and sees neither the
        // approver's bar nor the submitter's bar.
        as(app, "13800000002").tap("抄送我的").waitFor("张伟的车辆费用").tap("张伟的车辆费用").waitForScreen("FeiYongDetailActivity")
                .waitFor("张伟的费用申请");
        assertFalse(barShown(app, R.id.view_approve_approval));
        assertFalse(barShown(app, R.id.view_approve_submit));

        // The submitter is also first in the chain and is left out, so the second approver acts at
        // once; waiting for the fee type shows that the detail has loaded.
        as(app, "13800000003").tap("待我审批").waitFor("张伟的车辆费用").tap("张伟的车辆费用").waitForScreen("FeiYongDetailActivity").waitFor("油费");
        app.tap("btn_approve_action_agree").waitFor("已通过");
        assertTrue(app.isShown("王强（已同意）"));
    }

    @Test
    public void purchaseOfUpToTenItemsActivityFundsAndATripWithAFileUploadedFirst() throws Exception {
        // Storage permissions are granted up front so the attachment chooser can be reached; the
        // file written to the app cache is the one handed back later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "行程单.txt");
        Files.write(file.toPath(), "上海 三天".getBytes(StandardCharsets.UTF_8));
        AppDriver app = form(approvals("13800000001"), "采购", "CaiGouActivity");
        // The purchase line list stops at ten rows.
        assertEquals(10, addRows(app, "+ 增加采购明细", "rv_approve_caigou"));
        pick(app.type("et_approve_reason", "办公用品"), "caigou_time_fl");
        app.type("caigou_desc_name_et", "打印纸").type("caigou_desc_desc_et", "耗材").type("caigou_desc_number_et", "10");
        // With the line amount left empty, the form names that field.
        assertTrue(app.tap("btn_approve_caigou_submit").isShown("请填写采购明细的金额"));
        submit(app.type("caigou_desc_amount_et", "300"), "btn_approve_caigou_submit");

        form(app, "活动经费", "HuoDongJingFeiActivity").type("huodongjingfei_name_et", "团建").type("et_approve_reason", "部门团建");
        // The budget is checked before the activity form is sent.
        assertTrue(app.tap("btn_approve_huodongjingfei_submit").isShown("请填写预算金额"));
        app.type("huodongjingfei_amount_et", "2000").type("huodongjingfei_desc_name_et", "餐费").type("huodongjingfei_desc_amount_et", "1500");
        submit(app, "btn_approve_huodongjingfei_submit");

        form(app, "出差", "ChuChaiActivity");
        // The attachment list begins with one cell that opens the chooser; the chosen file comes
        // back as the chooser's result.
        RecyclerView attachments = app.find("rv_approve_attachment");
        attachments.getChildAt(0).performClick();
        app.tap("btn_local_storage");
        shadowOf(app.current()).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // The upload finishes after the result arrives, so the test polls up to 100 times at 100
        // ms until the list holds two cells.
        for (int i = 0; i < 100 && attachments.getAdapter().getItemCount() < 2; i++) app.pause(100);
        assertEquals(2, attachments.getAdapter().getItemCount());
        pick(app, "chuchai_start_time_fl");
        pick(app, "chuchai_end_time_fl").type("et_approve_reason", "见客户");
        // The trip's location is checked after its times and reason are filled.
        assertTrue(app.tap("btn_approve_chuchai_submit").isShown("请填写出差地点"));
        submit(app.type("chuchai_location_et", "上海"), "btn_approve_chuchai_submit");

        app.tap("我提交的").waitFor("活动名称：团建");
        // The trip detail lists the uploaded file by name along with its reason.
        app.tap("出差").waitForScreen("ChuChaiDetailActivity").waitFor("行程单.txt");
        assertTrue(app.isShown("见客户"));
    }

    @Test
    public void carSealAndReimbursementOfUpToTenItemsWithTheirOwnConfigurations() {
        AppDriver app = form(approvals("13800000001"), "用车", "YongCheActivity");
        pick(app, "yongche_type_fl");
        pick(app, "yongche_start_time_fl");
        pick(app, "yongche_end_time_fl").type("yongche_time_et", "1天").type("et_approve_reason", "接客户");
        // The car form checks its destination before submitting.
        assertTrue(app.tap("btn_approve_yongche_submit").isShown("请填写目的地"));
        submit(app.type("yongche_dest_et", "机场"), "btn_approve_yongche_submit");

        form(app, "用章", "YongZhangActivity");
        pick(app, "yongzhang_type_fl");
        pick(app, "yongzhang_time_fl").type("yongzhang_name_et", "合同").type("et_approve_reason", "签约");
        // The seal form asks for the number of copies.
        assertTrue(app.tap("btn_approve_yongzhang_submit").isShown("请填写文件份数"));
        submit(app.type("yongzhang_number_et", "2"), "btn_approve_yongzhang_submit");

        form(app, "报销", "BaoXiaoActivity");
        // The reimbursement line list stops at ten rows as well.
        assertEquals(10, addRows(app, "+ 增加报销明细", "rv_approve_baoxiao"));
        pick(app, "baoxiao_type_fl").type("et_approve_reason", "差旅");
        pick(app, "view_baoxiao_desc_type");
        pick(app, "view_baoxiao_desc_time").type("baoxiao_desc_amount_et", "120.5");
        submit(app, "btn_approve_baoxiao_submit");

        // The amount shown in the submitted list comes from the single line that remains.
        app.tap("我提交的").waitFor("报销金额：120.5");
        app.tap("用章").waitForScreen("YongZhangDetailActivity").waitFor("合同");
        // The seal type confirmed at its initial value is expected to show on the detail.
        assertTrue(app.isShown("公章"));
    }

    @Test
    public void outWorkAtAPlacePickedOnTheMap() {
        // Location permissions and a last known GPS fix let the map screen find a current position
        // without a live provider; the fix is stamped with the present time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.541);
        here.setLongitude(113.953);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        AppDriver app = form(approvals("13800000001"), "外勤", "OutManualActivity").type("et_approve_reason", "拜访客户");
        // Without a place chosen on the map, the form refuses to submit.
        assertTrue(app.tap("btn_approve_out_submit").isShown("请选择外出地点"));
        // Saving the current position on the map screen returns to the form with the place filled
        // in.
        app.tap("btn_out_location").waitForScreen("LocationActivity").waitFor("[当前位置]").tap("btn_save");
        submit(app.waitForScreen("OutManualActivity"), "btn_approve_out_submit");
        app.tap("我提交的").waitFor("外勤事由：拜访客户").tap("外勤").waitForScreen("OutDetailActivity").waitFor("拜访客户");
    }

    @Test
    public void clockInCorrectionAskedFromTheAttendanceRecord() {
        // Pins the server clock to 13:00 today in the system zone, so the attendance history the
        // correction starts from is judged at a known hour.
        server.clock = Clock.fixed(LocalDate.now().atTime(13, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
        AppDriver app = approvals("13800000001").tap("补打卡").tap("btn_budaka_attendance")
                .waitForScreen("AttendanceHistoryActivity").waitFor("申请补卡").tap("申请补卡").waitForScreen("BudakaActivity").waitFor("提交");
        assertTrue(app.tap("btn_approve_budaka_submit").isShown("请填写事由"));
        // A correction returns to the attendance history rather than the approvals home, so the
        // success toast is awaited there.
        app.type("et_approve_reason", "忘记打卡").tap("btn_approve_budaka_submit").waitForScreen("AttendanceHistoryActivity").waitFor("提交成功");
        app.back().tap("我提交的").waitFor("补卡事由：忘记打卡").tap("补打卡").waitForScreen("BudakaDetailActivity").waitFor("忘记打卡");
    }

    @Test
    public void aDetailThatTheServerRefusesShowsItsMessage() {
        Context context = AppDriver.loginAs("13800000001", "123456").current();
        // Each detail screen is started directly with approval id 999, which the server does not
        // hold.
        Intent[] details = {ResourcesFlusher.leaveDetailIntent(context, 999, false, false),
                ResourcesFlusher.feiYongDetailIntent(context, 999, false, false), ResourcesFlusher.outDetailIntent(context, 999, false, false)};
        Class<?>[] screens = {LeaveDetailActivity.class, FeiYongDetailActivity.class, OutDetailActivity.class};
        for (int i = 0; i < details.length; i++) {
            // Every one of the three screens must show the server's refusal message rather than an
            // empty detail.
            AppDriver.start(screens[i].asSubclass(Activity.class), details[i]).waitFor("审批不存在");
        }
    }
}
