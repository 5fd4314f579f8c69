/*
 * Shows one approval request, picked by an id from the launching intent, and lets the user agree,
 * reject or recall it, and add or delete notes on it. initView reads the intent extras and builds
 * the adapters and the three LiveDataListener callbacks. queryAction stores the fetched detail in
 * approveDetail and passes it to showData, which sets the status label and shows or hides the
 * approval input, submit bar, notes and copy-to views. Clicks and note actions go through
 * ApproveModel, and each successful change calls refreshData. Subclasses supply getApproveType and
 * may override showData, refreshData and showFormattedDate.
 */
package com.calvimex.cochat.ui.app.approve

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.approve.ApproveNoteBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.smartcloud.cochat.R
import com.calvimex.cochat.R as AppR

/**
 * 审批详情页面基类
 */
abstract class BaseApproveDetailActivity<T : BaseApproveDetailBean> : CBaseActivity(),
        View.OnClickListener, CommonCallback<Boolean> {

    /**
     * Lazy, so the handler and getString are only touched once the activity exists; each request
     * below sends it message 1 before starting, and the tracked callbacks send message 2 when the
     * request ends.
     */
    protected val progressDialog by lazy { ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false) }

    /**
     * Registered and cast on first access, so all requests in this class share one ApproveModel
     * instance.
     */
    protected val approveModel by lazy { registerViewModel(ApproveModel::class.java) as ApproveModel }

    /**
     * Sent as a string with every request; stays -1 when the intent has no approve_id.
     */
    protected var approveId: Long = -1
    /**
     * Null until the first successful query; onNext does nothing with it while it is null.
     */
    protected var approveDetail: T? = null
    /**
     * Read from approve_mode; when true, showData and onNext may open the approval input for the
     * logged-in member.
     */
    protected var isApproveMode = false
    /**
     * Read from approve_mode_cc; checked only after isApproveMode, and hides both the approval
     * input and the submit bar.
     */
    protected var isCCMode = false

    /**
     * Both adapters are assigned in initView; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var approveAdapter: ApprovePersonStateAdapter
    protected lateinit var approveNoteAdapter: ApproveNoteAdapter

    /**
     * Protected so subclasses can hand it to their own query call; its success path fills
     * approveDetail.
     */
    protected lateinit var queryAction: LiveDataListener<T>
    private lateinit var approveAction: LiveDataListener<ServerResponse<Any>>
    private lateinit var deleteAction: LiveDataListener<ServerResponse<Any>>

    override fun initView(savedInstanceState: Bundle?) {

        // finish() does not return from this method, so the adapters and listeners below are still
        // built.
        if (!intent.hasExtra("approve_id")) {
            finish()
        } else {
            approveId = intent.getLongExtra("approve_id", -1)
            isApproveMode = intent.getBooleanExtra("approve_mode", false)
            isCCMode = intent.getBooleanExtra("approve_mode_cc", false)
        }

        // Registers this activity's onNext as the CommonCallback<Boolean> for touches outside
        // special views.
        touchNotSpecialViewListener = this
        approveAdapter = ApprovePersonStateAdapter(this)
        approveNoteAdapter = ApproveNoteAdapter(this)

        // Deleting a note first asks for confirmation, then calls deleteApproveNote with
        // deleteAction, whose success path reloads the detail.
        approveNoteAdapter.onDeleteListener = object : SimpleRvAdapter.OnItemClickListener<ApproveNoteBean> {
            override fun onClick(v: View?, item: ApproveNoteBean?, pos: Int) {
                val bean = item as ApproveNoteBean

                // The dialog uses a custom layout, so its own confirm and cancel views must
                // dismiss it.
                val dialog = android.app.AlertDialog.Builder(this@BaseApproveDetailActivity).create()
                val contentView = layoutInflater.inflate(R.layout.dialog_confirm, null)
                contentView.findViewById<TextView>(R.id.tv_dialog_content).setText(R.string.str_hint_approve_note_delete)
                contentView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        progressDialog.setMessage(getString(R.string.str_hint_loading))
                        progressDialog.sendEmptyMessage(1)
                        // Both ids go as strings; the loading message sent just above is ended by
                        // deleteAction.
                        approveModel.deleteApproveNote(approveId.toString(), bean.id.toString(), deleteAction)
                    }
                })
                contentView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.setView(contentView)
                dialog.show()

            }
        }

        // A null bizData ends loading but leaves the previous detail and views as they were.
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<T> {
            override fun onSuccess(bizData: T?) {
                progressDialog.sendEmptyMessage(2)
                bizData?.let {
                    approveDetail = it
                    showData(it)
                }
            }

            override fun onFail(errorMsg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                errorMsg?.let {
                    showToast(it.msg)
                }
            }
        })

        // On success reloads so the deleted note leaves the list.
        deleteAction = LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<Any>> {
            override fun onSuccess(bizData: ServerResponse<Any>?) {
                progressDialog.sendEmptyMessage(2)
                refreshData()
            }

            override fun onFail(errorMsg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                errorMsg?.let {
                    showToast(it.msg)
                }

            }
        })

        // RESULT_OK is set before reloading, so the launching screen gets OK whenever any approval
        // action succeeded, even if later ones fail.
        approveAction = LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<Any>> {
            override fun onSuccess(bizData: ServerResponse<Any>?) {
                progressDialog.sendEmptyMessage(2)
                setResult(Activity.RESULT_OK)
                refreshData()
            }

            override fun onFail(errorMsg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                errorMsg?.let {
                    showToast(it.msg)
                }

            }
        })

        // The note box submits on the keyboard's done action.
        findViewById<EditText>(AppR.id.et_approve_note).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard()
                    // The text is read before the field is cleared two lines down; in the other
                    // order the note would always be empty.
                    val note = v.text.toString()
                    findViewById<LinearLayout>(AppR.id.view_approve_note_input).setVisibility(View.GONE)
                    findViewById<EditText>(AppR.id.et_approve_note).setText("")
                    // Only an empty string is skipped; whitespace-only notes are sent as typed,
                    // since nothing trims them.
                    if (note.isNotEmpty()) {
                        // This request sends no loading messages; success only reloads, failure
                        // shows the error text.
                        approveModel.submitApproveNote(
                                approveId.toString(), note,
                                LiveDataListener(this@BaseApproveDetailActivity, object : LiveDataListenerCallback<ServerResponse<Any>> {
                                    override fun onSuccess(bizData: ServerResponse<Any>?) {
                                        refreshData()
                                    }

                                    override fun onFail(errorMsg: ErrorMsg?) {
                                        errorMsg?.let {
                                            showToast(it.msg)
                                        }
                                    }
                                })
                        )
                    }
                    // Consumes the done action; other actions return false and get default
                    // handling.
                    return true
                }
                return false
            }
        })

    }

    /**
     * Buttons are matched by comparing the clicked view with each one looked up by id. Agree sends
     * result "1", reject "9" and recall "0", the same codes showData maps to the passed, rejected
     * and canceled labels.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(AppR.id.btn_approve_action_agree) -> {
                progressDialog.sendEmptyMessage(1)
                // Agree and reject send the trimmed opinion text from et_approve_approval.
                approveModel.postApproveResult(
                        approveId.toString(), "1",
                        getApproveType(),
                        findViewById<EditText>(AppR.id.et_approve_approval).text.trim().toString(), approveAction)
            }
            findViewById<LinearLayout>(AppR.id.btn_approve_action_reject) -> {
                progressDialog.sendEmptyMessage(1)
                approveModel.postApproveResult(
                        approveId.toString(), "9",
                        getApproveType(),
                        findViewById<EditText>(AppR.id.et_approve_approval).text.trim().toString(), approveAction)
            }
            findViewById<LinearLayout>(AppR.id.btn_approve_action_recall) -> {
                progressDialog.sendEmptyMessage(1)
                // Recall sends an empty opinion instead of the text field.
                approveModel.postApproveResult(
                        approveId.toString(), "0",
                        getApproveType(), "", approveAction)
            }
            // Resubmit clicks match here and start nothing in this class.
            findViewById<LinearLayout>(AppR.id.btn_approve_action_resubmit) -> {
            }
        }
    }


    /**
     * Closes and clears the note input if it is open, then reapplies the approval and submit
     * visibility from the cached detail, using the same rules as showData. This brings back the
     * bars that showNoteView hides.
     */
    override fun onNext(any: Boolean?) {
        val isShow = any as Boolean

        if (findViewById<LinearLayout>(AppR.id.view_approve_note_input).getVisibility() == View.VISIBLE) {
            findViewById<LinearLayout>(AppR.id.view_approve_note_input).setVisibility(View.GONE)
            findViewById<EditText>(AppR.id.et_approve_note).setText("")
        }

        if (isApproveMode) {
            approveDetail?.let {
                val approvers = it.approvers
                // all() is true for an empty list, so a request with no approvers also lands in
                // this do-nothing branch.
                if (approvers.all { it.state == 99 }) {
                    // 所有人都审批通过
                } else if (approvers.any { it.result == "9" || it.result == "0" }) {
                    // 被拒绝 或者 撤销
                } else {
                    // The approval input opens only when the logged-in member is an approver whose
                    // state is 1.
                    if (approvers.any {
                                it.id == MemberManager.currentLoginMember?.uid
                                        && it.state == 1
                            }) {
                        findViewById<LinearLayout>(AppR.id.view_approve_approval).setVisibility(View.VISIBLE)
                    }
                }
            }


        }
        // Owner view. The bar shows when no approver has result "0" or "9" and none has state -99,
        // then hides again if all results are "1". Example: results "1","1" are shown by the first
        // check and hidden by the second; results "1","2" stay shown.
        if (!isApproveMode && !isCCMode) {
            approveDetail?.let {
                val approvers = it.approvers
                if (!approvers.any { it.result == "0" || it.result == "9" }
                        && approvers.all { it.state != -99 }) {
                    findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.VISIBLE)
                }
                if (approvers.any { it.result == "0" || it.result == "9" }
                        || approvers.all { it.result == "1" }) {
                    findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * The base version only sends loading message 1. Every success path in this class calls it
     * after a change, and it is open so subclasses can add the reload.
     */
    open fun refreshData() {
        progressDialog.sendEmptyMessage(1)
    }

    /**
     * Recall is tested before reject, so approvers with both "0" and "9" show canceled. If no
     * branch matches, such as no state 1 and not all "1", the label keeps its old text. An empty
     * approver list matches the all-"1" branch.
     */
    protected open fun showData(detail: T) {

        // 状态
        findViewById<TextView>(R.id.approve_app_state_tv)?.let {
            val approvers = detail.approvers
            if (approvers.any { it.result == "0" }) {
                // 已撤销
                it.setText(R.string.approve_state_canceled)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.text_color_999))
                it.setBackgroundResource(R.drawable.approve_state_canceled)
                // The adapter's canceled flag is set only in this branch.
                approveAdapter.isCancelled = true
            } else if (approvers.any { it.result == "9" }) {
                // 已拒绝
                it.setText(R.string.approve_state_reject)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_ff4343))
                it.setBackgroundResource(R.drawable.approve_state_reject)
            } else if (approvers.any { it.state == 1 }) {
                // 处理中
                it.setText(R.string.approve_state_processing)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_1f92d5))
                it.setBackgroundResource(R.drawable.approve_state_processing)
            } else if (approvers.all { it.result == "1" }) {
                // 已通过
                it.setText(R.string.approve_state_pass)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_22ac38))
                it.setBackgroundResource(R.drawable.approve_state_pass)
            }
        }


        // Both bars are hidden first, so only the current member's state-1 case below can show the
        // approval input.
        if (isApproveMode) {
            findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.GONE)

            // 审批-input
            findViewById<LinearLayout>(AppR.id.view_approve_approval).setVisibility(View.GONE)
            val approvers = detail.approvers
            if (approvers.all { it.state == 99 }) {
                // 所有人都审批通过
            } else if (approvers.any { it.result == "9" || it.result == "0" }) {
                // 被拒绝 或者 撤销
            } else {
                if (approvers.any {
                            it.id == MemberManager.currentLoginMember?.uid
                                    && it.state == 1
                        }) {
                    findViewById<LinearLayout>(AppR.id.view_approve_approval).setVisibility(View.VISIBLE)
                }
            }

        } else if (isCCMode) {
            // Copy-to viewers see neither the approval input nor the submit bar.
            findViewById<LinearLayout>(AppR.id.view_approve_approval).setVisibility(View.GONE)
            findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.GONE)
        } else {
            // Same submit-bar rule as onNext, applied when the viewer is neither approver nor
            // copy-to.
            findViewById<LinearLayout>(AppR.id.view_approve_approval).setVisibility(View.GONE)

            val approvers = detail.approvers
            if (!approvers.any { it.result == "0" || it.result == "9" }
                    && approvers.all { it.state != -99 }) {
                findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.VISIBLE)
            }
            if (approvers.any { it.result == "0" || it.result == "9" }) {
                findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.GONE)
            } else if (approvers.all { it.result == "1" }) {
                findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.GONE)
            }

            // 重新提交
            if (!detail.approvers.isNullOrEmpty()) {
                // The resubmit button is hidden if any approver has state 99; nothing here makes
                // it visible again.
                if (detail.approvers.any { it.state == 99 }) {
                    findViewById<LinearLayout>(AppR.id.btn_approve_action_resubmit).setVisibility(View.GONE)
                }
            }

        }

        // 审批意见
        if (!detail.approveNotes.isNullOrEmpty()) {
            // With notes present, the list and its count are shown and the separate note button is
            // hidden; with none, it is the reverse.
            findViewById<LinearLayout>(AppR.id.view_approve_note).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(AppR.id.btn_approve_note).setVisibility(View.GONE)
            findViewById<TextView>(AppR.id.tv_approve_note_size).setText(getString(R.string.str_format_approve_note_size, detail.approveNotes.size.toString()))
            approveNoteAdapter.replaceAllData(detail.approveNotes)
        } else {
            findViewById<LinearLayout>(AppR.id.view_approve_note).setVisibility(View.GONE)
            findViewById<LinearLayout>(AppR.id.btn_approve_note).setVisibility(View.VISIBLE)
        }

        // 抄送人
        if (!detail.copyTos.isNullOrEmpty()) {
            // joinToString uses ", " and null names become empty, so names "A" and null give "A,
            // ". With no copy-to members, the text view is left as it was.
            val memberString = detail.copyTos.joinToString() { it.name ?: "" }
            findViewById<TextView>(AppR.id.tv_approve_cc).setText(getString(R.string.str_format_approve_cc, memberString))
        }

    }

    /**
     * Null or empty input gives ""; otherwise TimeUtils parses the string to a timestamp, which is
     * then formatted as yyyy/MM/dd.
     */
    protected open fun showFormattedDate(date: String?): String {
        if (date == null || date.isEmpty()) {
            return ""
        } else {
            return TimeUtils.LongToString(TimeUtils.getTimestampFromDateFormat(date), "yyyy/MM/dd")
        }
    }

    /**
     * Opens, clears and focuses the note input only if it is GONE. It always hides the approval
     * and submit bars, which onNext restores.
     */
    protected fun showNoteView() {
        if (findViewById<LinearLayout>(AppR.id.view_approve_note_input).getVisibility() == View.GONE) {
            findViewById<LinearLayout>(AppR.id.view_approve_note_input).setVisibility(View.VISIBLE)
            findViewById<EditText>(AppR.id.et_approve_note).setText("")
            findViewById<EditText>(AppR.id.et_approve_note).requestFocus()
            showOrHideSoftKeyboard()
        }
        findViewById<LinearLayout>(AppR.id.view_approve_approval).setVisibility(View.GONE)
        findViewById<LinearLayout>(AppR.id.view_approve_submit).setVisibility(View.GONE)
    }

    /**
     * Passed as the type argument of every postApproveResult call.
     */
    abstract fun getApproveType(): String
}
