package com.calvimex.cochat.ui.app.approve

/**
 * 抄送我的: the approvals copied to me; a row opens in CC mode, with no actions.
 */
class MyApproveCCFragment : MyApproveFragment() {
    override val approveTabType = "3"
}
