package com.calvimex.cochat.ui.app.approve

/**
 * 提交给我审批的: the approvals that reached me as an approver; a row opens in approve mode.
 */
class MySubmitApproveFragment : MyApproveFragment() {
    override val approveTabType = "2"
}
