/*
 * Launches the app through AppDriver and checks the first start: a privacy dialog with two links
 * that stays until agreed to, then the login screen, and a later launch going straight to login.
 * Cancelling the dialog closes the app.
 */
package com.calvimex.cochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.widget.TextView;

import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.ui.login.LoginActivity;
import com.calvimex.cochat.ui.web.WebTagHandler;
import com.calvimex.cochat.ui.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the privacy dialog until it is accepted, then the login screen; a later start goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void privacyDialogThenLoginAndALaterStartGoesStraightOn() {
        AppDriver app = AppDriver.launch();
        TextView content = app.find("tv_privacy_content");
        WebTagHandler.ClickUrlSpan[] links =
                ((Spanned) content.getText()).getSpans(0, content.length(), WebTagHandler.ClickUrlSpan.class);
        assertEquals(2, links.length);
        // The second link opens the web screen; going back returns to the dialog with the policy
        // title still shown.
        links[1].onClick(content);
        assertTrue(app.settle().current() instanceof WebViewActivity);
        assertTrue(app.back().isShown("《隐私政策》"));

        app.tap("tv_privacy_agree");
        assertTrue(app.current() instanceof LoginActivity);

        // A second launch in the same test skips the dialog because the earlier acceptance is
        // kept.
        assertTrue(AppDriver.launch().current() instanceof LoginActivity);
    }

    @Test
    public void cancellingThePrivacyDialogCloses() {
        assertTrue(AppDriver.launch().tap("tv_privacy_cancel").isClosed());
    }
}
