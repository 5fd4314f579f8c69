/*
 * Drives UserModel.login against a replacement server started for each test, with a set-up
 * activity as the screen the listener is bound to. Login polls the main looper until one of the
 * two callbacks has fired, then the tests check what the login stored in preferences and in the
 * database, or the error it reported.
 */
package com.calvimex.cochat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.network.ErrorMsg;
import com.calvimex.appbase.network.LiveDataListener;
import com.calvimex.appbase.network.LiveDataListenerCallback;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.entity.Department;
import com.calvimex.cochat.db.entity.Member;
import com.calvimex.cochat.db.manager.CompanyManager;
import com.calvimex.cochat.db.manager.ContactManager;
import com.calvimex.cochat.db.manager.DepartmentManager;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.testing.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.ReplacementServer;

/**
 * Logging in through UserModel against the replacement server, as LoginActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Started before and stopped after each test, so each test talks to its own server.
     */
    private ReplacementServer server;
    /**
     * Set by the callbacks; after login returns, at most one of them is non-null unless the wait
     * ran out.
     */
    private Member member;
    private ErrorMsg error;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
        // Reset after the server starts, so the login writes into empty tables.
        TestDb.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void login(String phone, String password) throws InterruptedException {
        // An activity brought through its set-up lifecycle serves as the screen the listener is
        // tied to.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new UserModel().login(phone, password, new LiveDataListener<>(screen, new LiveDataListenerCallback<Member>() {
            @Override
            public void onSuccess(Member data) {
                member = data;
            }

            @Override
            public void onFail(ErrorMsg errMsg) {
                error = errMsg;
            }
        }));
        // At most 500 rounds of 20 ms, about ten seconds; each round idles the main looper so
        // replies posted there reach the callbacks, and the loop stops as soon as either field is
        // set.
        for (int i = 0; i < 500 && member == null && error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginSavesConfigMemberCompanyDepartmentsAndContacts() throws InterruptedException {
        login("13800000002", "123456");

        // If the login failed, the assertion message is the server's error text.
        assertNull(error == null ? null : error.getMsg(), error);
        assertEquals("李娜", member.getName());
        IPreferences prefs = IPreferences.getInstance(IApplication.application);
        // This phone's account on the replacement server is 李娜 with uid 2, which the login stores
        // as current_member.
        assertEquals(2L, prefs.getLongData("current_member", -1L));
        // The stored user config points at this server's URL.
        assertTrue(prefs.getStringData("user_config").contains(server.url()));
        assertFalse(prefs.getStringData("token").isEmpty());
        assertEquals(member.getUid(), MemberManager.INSTANCE.getCurrentLoginMember().getUid());
        assertEquals("星河科技有限公司", CompanyManager.INSTANCE.getCompany(member.getCompanyId()).getName());
        List<Department> departments = DepartmentManager.INSTANCE.getCompanyDepartments();
        assertFalse(departments.isEmpty());
        List<Contact> contacts = ContactManager.INSTANCE.getAllContactsSorted();
        assertTrue(contacts.size() > 1);
        assertNotNull(ContactManager.INSTANCE.getContact(member.getUid()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws InterruptedException {
        // The phone is right but the password is not, so only onFail runs, carrying the server's
        // own message text.
        login("13800000002", "654321");

        assertNull(member);
        assertEquals("手机号或密码错误", error.getMsg());
    }
}
