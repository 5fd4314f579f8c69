/*
 * Robolectric tests that drive the login-side screens through AppDriver against a
 * ReplacementServer started and stopped around each test. After each flow they check saved
 * preferences, the managers' stored data and the chat client's signed-in user. Server internals
 * are read and changed by reflection through field(): smsCodes gives the code an SMS would carry,
 * store.data is the server's JSON and sessions holds the logins. That lets a test shape server
 * state before or during a flow. The preference current_member, read with -1 as its absent
 * default, shows whether a session is saved.
 */
package com.calvimex.cochat.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.db.manager.ContactManager;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.testing.AppDriver;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.InProcessChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.ReplacementServer;

/**
 * The account jobs from the start, through the app's screens against the replacement server: log in, the
 * password eye, verification codes, register, reset, switch company, log out, forced re-login, main's sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static IPreferences prefs() {
        return IPreferences.getInstance(IApplication.application);
    }

    private static AppDriver loginScreen() {
        // A fresh launch shows the privacy dialog; agreeing to it reaches the login screen.
        return AppDriver.launch().tap("tv_privacy_agree");
    }

    private static AppDriver logIn(AppDriver app, String phone, String password) {
        return app.type("et_username", phone).type("et_password", password).tap("btn_login");
    }

    /**
     * getDeclaredField looks only at the owner's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The code the server sent to this phone, as the SMS would show it. */
    @SuppressWarnings("unchecked")
    private String smsCode(String phone) throws ReflectiveOperationException {
        // Null when no code was sent to that phone.
        return ((Map<String, String>) field(server, "smsCodes")).get(phone);
    }

    private JsonObject serverData() throws ReflectiveOperationException {
        return (JsonObject) field(field(server, "store"), "data");
    }

    private JsonObject company1() throws ReflectiveOperationException {
        // The first entry of the server's companies array.
        return serverData().getAsJsonArray("companies").get(0).getAsJsonObject();
    }

    // ---- log in ----

    @Test
    public void logInSavesTheAccountSignsInToChatAndOpensMainWithFourTabs() {
        // Phone 13800000002 is member 2, chat user u2.
        AppDriver app = AppDriver.loginAs("13800000002", "123456");

        assertEquals(4, app.<BottomNavigationView>find("bnv_main").getMenu().size());
        assertEquals(2L, prefs().getLongData("current_member", -1L));
        assertEquals("李娜", MemberManager.INSTANCE.getCurrentLoginMember().getName());
        assertEquals(3, ContactManager.INSTANCE.getAllContactsSorted().size());
        assertEquals("u2", EMClient.getInstance().getCurrentUser());
        assertTrue(app.tap("我的").isShown("星河科技有限公司"));
        // Launching again goes straight to main, which shows the login was saved.
        AppDriver.launch().waitForScreen("MainActivity");
    }

    @Test
    public void loginMistakesShowTheCodesMessages() {
        AppDriver app = loginScreen();
        // A 10-digit phone and a 5-character password are each rejected on screen; a wrong
        // password gets the server's error, and no member is saved.
        assertTrue(logIn(app, "1380000000", "123456").isShown("请输入正确的手机号"));
        assertTrue(logIn(app, "13800000002", "12345").isShown("请输入至少6位密码"));
        logIn(app, "13800000002", "654321").waitFor("手机号或密码错误");
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals(-1L, prefs().getLongData("current_member", -1L));
    }

    @Test
    public void theEyeShowsAndHidesThePasswordOnLoginAndVerifyScreens() {
        AppDriver app = loginScreen();
        eyeTogglesThePassword(app);
        // The same check runs on the register screen.
        eyeTogglesThePassword(app.tap("tv_register"));
    }

    private static void eyeTogglesThePassword(AppDriver app) {
        EditText password = app.type("et_password", "secret1").find("et_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        app.tap("btn_password_visibility");
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // While shown, the input class is plain text, not a password class.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        app.tap("btn_password_visibility");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    // ---- verification code, register, reset ----

    @Test
    public void aCodeIsSentToAValidPhoneAndTheButtonWaitsAMinute() throws Exception {
        AppDriver app = loginScreen().tap("tv_register");
        // An invalid phone sends no code, so the server has none stored for it.
        app.type("et_username", "1380000000").tap("btn_verify_code");
        assertTrue(app.isShown("请输入正确的手机号"));
        assertNull(smsCode("1380000000"));

        app.type("et_username", "13800000006").tap("btn_verify_code").waitFor("验证码已发送");
        String code = smsCode("13800000006");
        // The code has 4 digits; during the 60-second countdown a second tap leaves the stored
        // code unchanged.
        assertEquals(4, code.length());
        assertTrue(app.isShown("60秒后重新获取"));
        app.tap("btn_verify_code").pause(300);
        assertEquals(code, smsCode("13800000006"));

        // Advancing the main looper 61 seconds, past the countdown, restores the button's label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(app.isShown("获取验证码"));
    }

    @Test
    public void registerWithTheCodeThenLogInWithTheNewAccount() throws Exception {
        AppDriver app = loginScreen().tap("tv_register");
        app.type("et_username", "13800000006").tap("btn_verify_code").waitFor("验证码已发送");
        app.type("et_verify", smsCode("13800000006")).type("et_password", "liuyang1").tap("btn_register");
        // Registering needs the consent checkbox first.
        assertTrue(app.isShown("请先阅读并同意用户协议和隐私政策"));

        app.tap("cb_privacy").tap("btn_register").waitFor("注册成功，请登录");
        assertTrue(app.current() instanceof LoginActivity);
        logIn(app, "13800000006", "liuyang1").waitForScreen("MainActivity");
        assertEquals("刘洋", MemberManager.INSTANCE.getCurrentLoginMember().getName());
    }

    @Test
    public void resetThePasswordWithTheCodeThenLogInWithIt() throws Exception {
        AppDriver app = loginScreen().tap("tv_password_reset");
        assertTrue(app.isShown("重置密码"));
        app.type("et_username", "13800000003").tap("btn_verify_code").waitFor("验证码已发送");
        // A 2-digit code is refused on screen, since 4 digits are needed.
        app.type("et_password", "newpass1").type("et_verify", "12").tap("btn_register");
        assertTrue(app.isShown("请输入4位验证码"));
        String code = smsCode("13800000003");
        // Picks a code sure to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        app.type("et_verify", code.equals("0000") ? "1111" : "0000").tap("btn_register").waitFor("验证码错误");

        app.type("et_verify", code).tap("btn_register").waitFor("密码重置成功，请重新登录");
        assertTrue(app.current() instanceof LoginActivity);
        logIn(app, "13800000003", "newpass1").waitForScreen("MainActivity");
        assertEquals("王强", MemberManager.INSTANCE.getCurrentLoginMember().getName());
    }

    // ---- switch company ----

    @Test
    public void switchingCompanyFromTheMineTabReloadsItsContacts() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456").tap("我的").tap("view_switch_company");
        // Choosing the second company reloads main for it.
        app.waitFor("远山贸易有限公司").tap("远山贸易有限公司").waitForScreen("MainActivity").pause(300);

        assertEquals(2L, MemberManager.INSTANCE.getCurrentLoginMember().getCompanyId().longValue());
        // Contact 4 exists only after the switch loaded company 2's contacts.
        assertNotNull(ContactManager.INSTANCE.getContact(4L));
        assertTrue(app.tap("我的").isShown("远山贸易有限公司"));
    }

    @Test
    public void aLoginFailingPastItsFirstStepOpensTheCompanyListThatRecovers() throws Exception {
        // Without company 1's departments, a step after the login itself fails, so the app opens
        // the company list with an error; restoring them lets a tap on the company finish the
        // login.
        JsonElement departments = company1().remove("departments");
        AppDriver app = logIn(loginScreen(), "13800000002", "123456").waitForScreen("SwitchCompanyActivity");
        assertTrue(app.isShown("公司服务器无响应，请重新选择公司"));

        company1().add("departments", departments);
        app.waitFor("星河科技有限公司").tap("星河科技有限公司").waitForScreen("MainActivity");
        assertEquals("李娜", MemberManager.INSTANCE.getCurrentLoginMember().getName());
    }

    // ---- log out, forced re-login ----

    @Test
    public void logOutClearsTheSessionButKeepsTheConsentAndClosesMain() {
        AppDriver app = AppDriver.loginAs("13800000002", "123456");
        Activity main = app.current();
        // Log out from settings returns to the login screen.
        app.tap("我的").tap("view_setting").tap("view_logout").waitForScreen("LoginActivity");

        assertTrue(main.isDestroyed());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(-1L, prefs().getLongData("current_member", -1L));
        assertEquals("", prefs().getStringData("user_config"));
        // The privacy choice survives logout, so the dialog stays dismissed.
        assertFalse(prefs().getBooleanData("_keep_show_privacy_dialog", true));
        assertTrue(AppDriver.launch().current() instanceof LoginActivity);
    }

    @Test
    public void anInvalidTokenAsksToLogInAgain() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000002", "123456");
        ((Map<?, ?>) field(server, "sessions")).clear();
        // With every server session cleared, the switch-company call is refused and main offers to
        // log in again.
        app.tap("我的").tap("view_switch_company").waitForScreen("MainActivity").waitFor("重新登录");
        app.tap("重新登录").waitForScreen("LoginActivity");

        assertNull(EMClient.getInstance().getCurrentUser());
        assertEquals(-1L, prefs().getLongData("current_member", -1L));
    }

    @Test
    public void aSignInOnAnotherDeviceAsksToLogInAgain() {
        AppDriver app = AppDriver.loginAs("13800000002", "123456");
        InProcessChatServer.signInElsewhere("u2");
        // Gives the forced sign-out time to set the force_logout_im flag.
        app.pause(100);
        assertTrue(prefs().getBooleanData("force_logout_im", false));

        // The warning dialog is expected once the app is back on main from settings.
        app.tap("我的").tap("view_setting").back();
        assertTrue(app.isShown("您的账号已在其他设备登录，如非本人操作，请及时修改密码"));
        app.tap("重新登录").waitForScreen("LoginActivity");
        // Tapping re-login clears the flag and the saved member.
        assertFalse(prefs().getBooleanData("force_logout_im", false));
        assertEquals(-1L, prefs().getLongData("current_member", -1L));
    }

    // ---- main's background sync ----

    @Test
    public void mainSyncsContactsAtMostEveryFiveMinutesSavesGroupsAndOffersANewVersion() throws Exception {
        // A versionCode of 3 on the server makes main offer an update, showing its version name.
        serverData().getAsJsonObject("version").addProperty("versionCode", 3);
        AppDriver app = AppDriver.loginAs("13800000002", "123456").pause(300);
        assertTrue(app.isShown("发现新版本 - 1.1.0"));
        // The first sync also stores group cg1.
        assertNotNull(ChatGroupManager.INSTANCE.getChatGroup("cg1"));
        app.tap("取消");

        JsonArray users = serverData().getAsJsonArray("users");
        // Renames the third user on the server, member 3.
        users.get(2).getAsJsonObject().addProperty("name", "王强强");
        app.tap("通讯录").pause(300);
        // The last contact sync was under five minutes ago, so opening contacts does not fetch
        // again and the old name stays.
        assertEquals("王强", ContactManager.INSTANCE.getContact(3L).getName());
        long last = prefs().getLongData("contact_last_update_timestamp", -1L);
        // Subtracting 301 puts the last update just past five minutes ago when the value counts
        // seconds (5 × 60 = 300).
        prefs().saveLongData("contact_last_update_timestamp", last - 301);
        // Switching tabs triggers a sync again, and this time it loads the new name.
        app.tap("消息").tap("通讯录").pause(300);
        assertEquals("王强强", ContactManager.INSTANCE.getContact(3L).getName());
    }
}
