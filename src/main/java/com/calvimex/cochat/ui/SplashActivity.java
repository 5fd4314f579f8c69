/*
 * Decides the first screen on launch. While a stored flag still asks for it, a privacy dialog that
 * cannot be cancelled is shown, and its buttons drive navigation. Otherwise checkLoginStatus runs
 * at once: it opens the main or login screen based on a stored member id and closes the splash.
 * Agree clears the flag and continues, while cancel closes the splash without saving.
 */
package com.calvimex.cochat.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.cochat.base.CBaseActivity;
import com.calvimex.cochat.ui.login.LoginActivity;
import com.calvimex.cochat.ui.web.WebTagHandler;
import com.smartcloud.cochat.R;

public class SplashActivity extends CBaseActivity implements View.OnClickListener {
    public Dialog privacyDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash finishes at once and
        // skips both the dialog and navigation.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // 首次启动时显示隐私协议对话框
        if (IPreferences.getInstance(this).getBooleanData("_keep_show_privacy_dialog", true)) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            View inflate = View.inflate(this, R.layout.dialog_privacy, null);
            inflate.findViewById(R.id.tv_privacy_agree).setOnClickListener(this);
            inflate.findViewById(R.id.tv_privacy_cancel).setOnClickListener(this);
            TextView tv = (TextView) inflate.findViewById(R.id.tv_privacy_content);
            String link1 = "http://terms.example/Agreement/userAgreement/index.html";
            String link2 = "http://terms.example/Agreement/userPrivacy/index.html";
            // The %agreement% and %privacy% placeholders in the string resource are replaced with
            // the two links before HTML parsing, and LinkMovementMethod makes them tappable.
            tv.setText(Html.fromHtml(getString(R.string.str_privacy_dialog_content)
                    .replace("%agreement%", link1)
                    .replace("%privacy%", link2), null, new WebTagHandler(this)));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            b.setView(inflate);
            // Back presses and outside taps cannot dismiss the dialog, so the user must press
            // agree or cancel.
            b.setCancelable(false);
            privacyDialog = b.create();
            privacyDialog.show();
        } else {
            checkLoginStatus();
        }
    }

    public final void checkLoginStatus() {
        // A stored id of -1, the default when none is saved, sends the user to login; any other
        // value, such as 42, opens the main screen.
        long currentMember = IPreferences.getInstance(this).getLongData("current_member", -1);
        if (-1 != currentMember)
            startActivity(ResourcesFlusher.mainIntent(this));
        else
            startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.tv_privacy_agree:
                    // Saving false overrides the default of true, so later launches skip the
                    // dialog; cancel saves nothing, so the dialog returns next time.
                    IPreferences.getInstance(this).saveBooleanData("_keep_show_privacy_dialog", false);
                    checkLoginStatus();
                    if (privacyDialog != null)
                        privacyDialog.dismiss();
                    break;
                case R.id.tv_privacy_cancel:
                    if (privacyDialog != null)
                        privacyDialog.dismiss();
                    finish();
                    break;
            }
        }
    }
}
