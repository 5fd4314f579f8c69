/*
 * Runs a phone-verification screen that either registers a new account or resets a password,
 * depending on the "mode_reset" intent extra read once in initView. initView picks the hint views,
 * builds the reusable request listeners, the countdown timer and the progress handler, and onClick
 * then routes button taps. The code button checks the phone, starts the 60-second SmsTimer and
 * requests a code. The submit button checks the phone, then the password, then the code, before
 * sending a reset or register request through userModel. The timer's isFinish flag is the shared
 * state that blocks repeat code requests until the countdown ends.
 */
package com.calvimex.cochat.ui.login

import android.os.Bundle
import android.os.CountDownTimer
import com.calvimex.cochat.util.ResourcesFlusher
import android.text.Html
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.calvimex.appbase.IApplication
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.UserConfigBean
import com.calvimex.cochat.bean.VerifyCodeBean
import com.calvimex.cochat.model.UserModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.web.WebTagHandler
import com.calvimex.cochat.util.ToastUtil
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_verify.*

class VerifyActivity : CBaseActivity(), View.OnClickListener {
    // Set only in initView from the intent; it picks the hint views shown and sends onClick down
    // the reset branch instead of the register branch.
    private var isReset = false
    // Starts hidden and flips on each tap of the visibility button.
    private var passwordVisible = false

    // Built on first use through registerViewModel; it flattens request parameters, supplies the
    // timestamp map and subscribes each request.
    val userModel by lazy { this.registerViewModel(UserModel::class.java) }
    // These lateinit fields are assigned in initView and must be set before onClick runs;
    // onDestroy checks smsTimer with isInitialized before using it.
    private lateinit var queryAction: LiveDataListener<ServerResponse<VerifyCodeBean>>
    private lateinit var registerAction: LiveDataListener<ServerResponse<Any>>
    private lateinit var smsTimer: SmsTimer
    private lateinit var progressDialog: ProgressDialogHandler

    override fun getLayoutId(): Int {
        return R.layout.activity_verify
    }

    override fun initView(savedInstanceState: Bundle?) {
        setDarkStatusIcon(false)
        isReset = intent.getBooleanExtra("mode_reset", false)
        if (isReset) {
            view_verify_reset_hint.visibility = View.VISIBLE
            setHeaderTitle(R.string.str_password_reset)
        } else {
            view_verify_register_hint.visibility = View.VISIBLE
            view_privacy.visibility = View.VISIBLE
            val raw = getString(R.string.str_register_agreement)
            // Fills the %agreement% and %privacy% placeholders of the string resource with
            // document addresses before the text is parsed as HTML.
            val html = raw.replace("%agreement%", "http://terms.example/Agreement/userAgreement/index.html").replace("%privacy%", "http://terms.example/Agreement/userPrivacy/index.html")
            tv_register_agreement.text =
                Html.fromHtml(html, null, WebTagHandler(this))
            // Without LinkMovementMethod the parsed links would still render but would not respond
            // to taps.
            tv_register_agreement.movementMethod = LinkMovementMethod.getInstance()
            setHeaderTitle(R.string.str_register)
        }
        // Reused for every verification-code request; a failure shows a toast only when an
        // ErrorMsg is present.
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<VerifyCodeBean>> {
            override fun onSuccess(value: ServerResponse<VerifyCodeBean>?) {
                progressDialog.sendEmptyMessage(2)
                showToast(R.string.str_hint_code_send)
            }

            override fun onFail(err: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                err?.let { showToast(it.msg) }
            }
        })
        registerAction = LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<Any>> {
            override fun onSuccess(value: ServerResponse<Any>?) {
                progressDialog.sendEmptyMessage(2)
                // A null success value sends message 2 but neither navigates nor finishes, so the
                // user stays on this screen.
                value?.let {
                    showToast(it.message)
                    // After a successful registration the login intent is opened and this screen
                    // finishes, so pressing back does not return here.
                    this@VerifyActivity.startActivity(ResourcesFlusher.loginIntent(this@VerifyActivity))
                    this@VerifyActivity.finish()
                }
            }

            override fun onFail(err: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                err?.let { showToast(it.msg) }
            }
        })
        smsTimer = SmsTimer()
        progressDialog = ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false)
        // Makes this activity the click handler for the three buttons that onClick dispatches on.
        setViewsOnclickListener(this, btn_verify_code, btn_password_visibility, btn_register)
    }

    override fun onClick(v: View) {
        when (v) {
            btn_verify_code -> {
                when {
                    // isFinish is tested first, so while a countdown runs checkPhone is skipped
                    // and no toast appears; a tap with 30 seconds left does nothing.
                    smsTimer.isFinish && checkPhone() -> {
                        // The flag is cleared before start so any further tap during this
                        // countdown is ignored; onFinish sets it back.
                        smsTimer.isFinish = false
                        smsTimer.start()
                        // Only the phone number is sent; flatParameters turns the map into the
                        // request parameters.
                        var codeMap = mapOf(
                            Pair("phone", et_username.text.toString())
                        )
                        val observable =
                            RequestService.getUserService().getVerifyCode(userModel.flatParameters(codeMap))
                        userModel.toSubscribe(observable, SimpleSubscriber(queryAction))
                    }
                }
            }
            btn_password_visibility -> {
                passwordVisible = !passwordVisible
                // Both variants keep TYPE_CLASS_TEXT. Changing inputType moves the cursor, so the
                // next line puts it back at the end of the text.
                et_password.inputType =
                    if (passwordVisible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                et_password.setSelection(et_password.text.length)
                btn_password_visibility.setImageResource(if (passwordVisible) R.mipmap.ic_eye_on else R.mipmap.ic_eye_off)
            }
            btn_register -> {
                if (checkPhone()) {
                    // Only the length is checked, with a minimum of 6: "12345" fails and "123456"
                    // passes. There is no upper bound and no content check.
                    val passwordValid = et_password.text.length >= 6
                    if (!passwordValid) {
                        // Centered toast using the login toast layout
                        val message = IApplication.getInstance().getString(R.string.err_null_pass)
                        // Cancels any earlier toast held in ToastUtil.mToast, then replaces it
                        // with a new centered toast built from the login toast layout.
                        ToastUtil.mToast?.cancel()
                        ToastUtil.mToast = Toast(IApplication.getInstance())
                        val toastView = View.inflate(IApplication.getInstance(), R.layout.toast_login, null)
                        toastView.findViewById<TextView>(R.id.tv_toast_content).text = message
                        ToastUtil.mToast!!.view = toastView
                        ToastUtil.mToast!!.duration = Toast.LENGTH_SHORT
                        ToastUtil.mToast!!.setGravity(Gravity.CENTER, 0, 0)
                        ToastUtil.mToast!!.show()
                        et_password.requestFocus()
                    }
                    if (passwordValid) {
                        when {
                            // The code must be exactly 4 characters. It is checked before the
                            // mode, so both reset and register need it.
                            et_verify.text.length != 4 -> {
                                // Centered toast using the login toast layout
                                val message = IApplication.getInstance().getString(R.string.err_invalid_verify)
                                ToastUtil.mToast?.cancel()
                                ToastUtil.mToast = Toast(IApplication.getInstance())
                                val toastView = View.inflate(IApplication.getInstance(), R.layout.toast_login, null)
                                toastView.findViewById<TextView>(R.id.tv_toast_content).text = message
                                ToastUtil.mToast!!.view = toastView
                                ToastUtil.mToast!!.duration = Toast.LENGTH_SHORT
                                ToastUtil.mToast!!.setGravity(Gravity.CENTER, 0, 0)
                                ToastUtil.mToast!!.show()
                                et_verify.requestFocus()
                            }
                            // The reset path does not require the privacy checkbox.
                            isReset -> {
                                progressDialog.sendEmptyMessage(1)
                                val phone = et_username.text.toString()
                                val pass = et_password.text.toString()
                                val code = et_verify.text.toString()
                                // Built fresh on each tap. On success it finishes without opening
                                // another screen, so the user returns to the previous activity.
                                val action = object : LiveDataListenerCallback<UserConfigBean> {
                                    override fun onSuccess(value: UserConfigBean?) {
                                        progressDialog.sendEmptyMessage(2)
                                        showToast(R.string.str_hint_password_reset_success)
                                        this@VerifyActivity.finish()
                                    }

                                    override fun onFail(err: ErrorMsg?) {
                                        progressDialog.sendEmptyMessage(2)
                                        err?.let { showToast(it.msg) }
                                    }
                                }
                                val submitMap = mapOf(
                                    Pair("phoneNum", phone),
                                    Pair("newPassword", pass),
                                    Pair("verifyCode", code)
                                )
                                // The response goes through StateFilter, then
                                // SimpleFlatMapConverter turns it into the stream the
                                // UserConfigBean callback consumes.
                                val observable =
                                    RequestService.getUserService().resetPassword(userModel.flatParameters(submitMap))
                                        .filter(StateFilter())
                                        .flatMap(SimpleFlatMapConverter())
                                userModel.toSubscribe(observable, SimpleSubscriber(LiveDataListener(this, action)))
                            }
                            // Registration is sent only when the privacy box is checked; otherwise
                            // the else branch shows the agreement hint.
                            cb_privacy.isChecked -> {
                                progressDialog.sendEmptyMessage(1)
                                val phone = et_username.text.toString()
                                val pass = et_password.text.toString()
                                val code = et_verify.text.toString()
                                // Starts from genTimestampMap and adds the fields. The password
                                // key here is "password", while the reset request uses
                                // "newPassword".
                                val registerMap = (userModel.genTimestampMap() as MutableMap<String, String>).apply {
                                    put("phoneNum", phone)
                                    put("password", pass)
                                    put("verifyCode", code)
                                }
                                // Unlike the reset request there is no flatMap, so registerAction
                                // receives the filtered ServerResponse<Any> directly.
                                val observable = RequestService.getUserService().register(userModel.flatParameters(registerMap))
                                    .filter(StateFilter())
                                userModel.toSubscribe(observable, SimpleSubscriber(registerAction))
                            }
                            else -> {
                                showToast(getString(R.string.str_hint_agreement))
                            }
                        }
                    }
                }
            }
        }
    }

    // Passes only text of exactly 11 characters whose first character is "1". Ten characters, or a
    // leading "2", fail. Characters after the first are not checked for digits.
    fun checkPhone(): Boolean {
        val result = et_username.text.toString().startsWith("1") && et_username.text.toString().length == 11
        if (!result) {
            // Centered toast using the login toast layout
            val message = IApplication.getInstance().getString(R.string.err_null_phone)
            ToastUtil.mToast?.cancel()
            ToastUtil.mToast = Toast(IApplication.getInstance())
            val toastView = View.inflate(IApplication.getInstance(), R.layout.toast_login, null)
            toastView.findViewById<TextView>(R.id.tv_toast_content).text = message
            ToastUtil.mToast!!.view = toastView
            ToastUtil.mToast!!.duration = Toast.LENGTH_SHORT
            ToastUtil.mToast!!.setGravity(Gravity.CENTER, 0, 0)
            ToastUtil.mToast!!.show()
            et_username.requestFocus()
        }
        return result
    }

    override fun onDestroy() {
        // The isInitialized check covers a destroy before initView assigned the timer. Cancelling
        // stops ticks from writing to the button after the screen is gone.
        if (::smsTimer.isInitialized) {
            smsTimer.cancel()
        }
        super.onDestroy()
    }

    // Counts down 60,000 ms in total, with a tick every 1,000 ms.
    inner class SmsTimer : CountDownTimer(60 * 1000, 1000) {
        /**
         * True while no countdown is running. onClick clears it before starting the timer and
         * onFinish sets it again.
         */
        var isFinish = true
        override fun onFinish() {
            isFinish = true
            btn_verify_code.text = getString(R.string.str_get_verify_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down, so 59,400 ms left shows as 59 seconds.
            btn_verify_code.text = String.format(getString(R.string.str_format_time_left_second), millisUntilFinished / 1000)
        }

    }

}
