package com.calvimex.cochat.ui.app.approve

/**
 * 我提交的: the approvals I submitted; a row opens in submitter mode (withdraw, notes).
 */
class MySubmitApproveFragment : MyApproveFragment() {
    override val approveTabType = "1"
}
