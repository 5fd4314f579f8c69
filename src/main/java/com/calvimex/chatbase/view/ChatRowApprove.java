/*
 * Renders an approval request carried in a chat message and lets the current approver agree or
 * reject it. showViewData fills the texts from the row's ApproveBean and uses curLoginUserId and
 * the approval state to decide whether the action buttons appear. It then lets
 * updateApproveUiWhenSuccess replace them with any recorded result. Clicks only report the bean
 * and an action code (1 agree, 9 reject) through commonCallback. updateChatMsgAction writes a
 * chosen action back into the message's "approve" attribute and saves it.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calvimex.appbase.callback.CommonCallback2;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.ApproveBean;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class ChatRowApprove extends BaseChatRow {

    public TextView approve_title_tv;
    public TextView approve_content1_tv;
    public TextView approve_content2_tv;
    public TextView approve_content3_tv;
    public TextView approve_agree_tv;
    public TextView approve_reject_tv;
    public View approve_action_ll;
    public View approve_line_v;
    public View approve_action_line_v;
    /**
     * Compared with the bean's approver and applicant ids; when null, the buttons depend only on
     * the approval state and the title stays the bare approval name.
     */
    public Long curLoginUserId;

    /**
     * Receives the bean and action code of a click; clicks do nothing while this is null.
     */
    public CommonCallback2<ApproveBean, Integer> commonCallback;

    public ChatRowApprove(Context context) {
        super(context);
    }

    public ChatRowApprove(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        approve_title_tv = findViewById(R.id.approve_title_tv);
        approve_content1_tv = findViewById(R.id.approve_content1_tv);
        approve_content2_tv = findViewById(R.id.approve_content2_tv);
        approve_content3_tv = findViewById(R.id.approve_content3_tv);
        approve_agree_tv = findViewById(R.id.approve_agree_tv);
        approve_reject_tv = findViewById(R.id.approve_reject_tv);
        approve_action_ll = findViewById(R.id.approve_action_ll);
        approve_line_v = findViewById(R.id.approve_line_v);
        approve_action_line_v = findViewById(R.id.approve_action_line_v);
    }

    /**
     * Showing resets labels, colors, visibility and listeners each time, undoing what
     * updateApproveUiWhenSuccess may have changed on this view earlier. Hiding only collapses the
     * divider and action bar and leaves the button states as they were.
     */
    public final void showActionBt(boolean isShow) {
        if (isShow) {
            approve_line_v.setVisibility(VISIBLE);
            approve_action_ll.setVisibility(VISIBLE);
            approve_agree_tv.setVisibility(VISIBLE);
            approve_agree_tv.setText("同意");
            approve_agree_tv.setTextColor(getContext().getResources().getColor(R.color.mainThemeColor));
            approve_reject_tv.setText("拒绝");
            approve_reject_tv.setVisibility(VISIBLE);
            approve_reject_tv.setTextColor(getContext().getResources().getColor(R.color.mainThemeColor));
            // The bean is read at click time, so the callback gets whatever bean the row holds
            // when tapped.
            approve_agree_tv.setOnClickListener(v -> {
                if (commonCallback != null) {
                    commonCallback.onNext(mChatInfoObj.getApproveBean(), 1);
                }
            });
            approve_reject_tv.setOnClickListener(v -> {
                if (commonCallback != null) {
                    commonCallback.onNext(mChatInfoObj.getApproveBean(), 9);
                }
            });
        } else {
            approve_line_v.setVisibility(GONE);
            approve_action_ll.setVisibility(GONE);
        }
    }


    @Override
    public void showViewData() {
        ApproveBean approveBean = mChatInfoObj.getApproveBean();
        if (approveBean != null) {
            approve_content1_tv.setText(approveBean.getContent1());
            approve_content2_tv.setText(approveBean.getContent2());
            approve_content3_tv.setText(approveBean.getContent3());
            approve_title_tv.setText(approveBean.getApproveName());
            // A logged-in user who is not the current approver never sees the buttons; otherwise
            // only approval state 1 shows them. Example: login id 5 with approver id 7 hides them
            // whatever the state.
            if (curLoginUserId != null && !curLoginUserId.equals(approveBean.getCurApproveUserId())) {
                showActionBt(false);
            } else {
                if (approveBean.getApproveState() != 1) {
                    showActionBt(false);
                } else {
                    showActionBt(true);
                }
            }
            // The applicant sees 你的 + name; others see applicant name + 的 + name.
            if (curLoginUserId != null) {
                if (curLoginUserId.equals(approveBean.getApplyUserId())) {
                    approve_title_tv.setText(new StringBuilder().append("你的").append(approveBean.getApproveName()).toString());
                } else {
                    approve_title_tv.setText(approveBean.getApplyUserName() + "的" + approveBean.getApproveName());
                }
            }
            // Runs last so a recorded result overrides the buttons set just above.
            updateApproveUiWhenSuccess(approveBean.getDealAction());
        }
    }

    /**
     * Action 1 freezes agree as 已同意; 9 and 0 freeze reject as 已驳回 or 已撤销. Each removes that
     * button's listener, greys its label and hides the other button and the divider. Any other
     * value only shows the divider and keeps showActionBt's buttons.
     */
    public void updateApproveUiWhenSuccess(int actionType) {
        if (actionType == 1) {
            //审批通过，隐藏拒绝按钮
            approve_agree_tv.setOnClickListener(null);
            approve_agree_tv.setText("已同意");
            approve_agree_tv.setTextColor(getContext().getResources().getColor(R.color.color_dddddd));
            approve_reject_tv.setVisibility(GONE);
            approve_action_line_v.setVisibility(GONE);
        } else if (actionType == 9) {
            //审批拒绝，隐藏同意按钮
            approve_reject_tv.setOnClickListener(null);
            approve_reject_tv.setText("已驳回");
            approve_reject_tv.setTextColor(getContext().getResources().getColor(R.color.color_dddddd));
            approve_agree_tv.setVisibility(GONE);
            approve_action_line_v.setVisibility(GONE);
        } else if (actionType == 0) {
            //审批已撤销，隐藏同意按钮
            approve_reject_tv.setOnClickListener(null);
            approve_reject_tv.setText("已撤销");
            approve_reject_tv.setTextColor(getContext().getResources().getColor(R.color.color_dddddd));
            approve_agree_tv.setVisibility(GONE);
            approve_action_line_v.setVisibility(GONE);
        } else {
            approve_action_line_v.setVisibility(VISIBLE);
        }
    }

    /**
     * Requires a non-null ApproveBean, which is changed in place, serialized to JSON into the
     * "approve" attribute and saved with the message; the views are not redrawn here.
     */
    public void updateChatMsgAction(int actionType) {
        ApproveBean approveBean = mChatInfoObj.getApproveBean();
        approveBean.setDealAction(actionType);
        EMMessage emMessage = mChatInfoObj.getEMMessage();
        emMessage.setAttribute("approve", JsonUtil.toJson(approveBean));
        EMClient.getInstance().chatManager().updateMessage(mChatInfoObj.getEMMessage());
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_approve;
    }
}
