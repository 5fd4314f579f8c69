/*
 * Shows a private-task message card whose layout depends on which kind of task event the bean
 * describes: creation, modification, feedback, a progress note, or anything else. The flags are
 * tested in that order, so the first true one decides the branch. Every branch sets the content
 * text and colour and the visibility of all five optional views, so the result never depends on
 * what a previous call left showing. The task name title is set after whichever branch ran.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.PrivateTaskBean;

public class ChatRowPrivateTask extends BaseChatRow{
    public TextView private_task_tips_title_tv;
    public TextView private_task_content_tv;
    public TextView private_task_principal_name_tv;
    public TextView private_task_participator_name_tv;
    public TextView private_task_finish_percent_tv;
    public TextView private_task_feedback_tv;
    /**
     * Visible only in the creation branch; every other branch hides it.
     */
    public TextView private_task_add_schedule_tv;

    public ChatRowPrivateTask(Context context) {
        super(context);
    }

    public ChatRowPrivateTask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_private_task;
    }

    @Override
    public void initView() {
        private_task_tips_title_tv = (TextView) findViewById(R.id.private_task_tips_title_tv);
        private_task_content_tv = (TextView) findViewById(R.id.private_task_content_tv);
        private_task_principal_name_tv = (TextView) findViewById(R.id.private_task_principal_name_tv);
        private_task_participator_name_tv = (TextView) findViewById(R.id.private_task_participator_name_tv);
        private_task_finish_percent_tv = (TextView) findViewById(R.id.private_task_finish_percent_tv);
        private_task_feedback_tv = (TextView) findViewById(R.id.private_task_feedback_tv);
        private_task_add_schedule_tv = (TextView) findViewById(R.id.private_task_add_schedule_tv);
    }

    @Override
    public void showViewData() {
        PrivateTaskBean privateTaskBean = mChatInfoObj.getPrivateTaskBean();
        // Without a bean nothing is changed, including the title.
        if (privateTaskBean != null) {
            // Creation shows principal and participant lines built from format strings, and it is
            // the only branch that shows the add-schedule view.
            if (privateTaskBean.isCreate()) {
                private_task_content_tv.setTextColor(getResources().getColor(R.color.text_color_666));
                private_task_content_tv.setText(privateTaskBean.getContent());
                private_task_principal_name_tv.setText(getResources().getString(R.string.c_principal, privateTaskBean.getPrincipalName()));
                private_task_participator_name_tv.setText(getResources().getString(R.string.c_participant, privateTaskBean.getParticipatorName()));
                private_task_principal_name_tv.setVisibility(VISIBLE);
                private_task_participator_name_tv.setVisibility(VISIBLE);
                private_task_feedback_tv.setVisibility(GONE);
                private_task_finish_percent_tv.setVisibility(GONE);
                private_task_add_schedule_tv.setVisibility(VISIBLE);
            } else if (privateTaskBean.isTaskModify()) {
                private_task_content_tv.setTextColor(getResources().getColor(R.color.text_color_666));
                private_task_content_tv.setText(privateTaskBean.getContent());
                private_task_principal_name_tv.setText(getResources().getString(R.string.c_principal, privateTaskBean.getPrincipalName()));
                private_task_participator_name_tv.setText(getResources().getString(R.string.c_participant, privateTaskBean.getParticipatorName()));
                private_task_principal_name_tv.setVisibility(VISIBLE);
                private_task_participator_name_tv.setVisibility(VISIBLE);
                private_task_feedback_tv.setVisibility(GONE);
                private_task_finish_percent_tv.setVisibility(GONE);
                private_task_add_schedule_tv.setVisibility(GONE);
            } else if (privateTaskBean.isFeedback()) {
                private_task_content_tv.setTextColor(getResources().getColor(R.color.text_color_assist_999));
                private_task_content_tv.setText(getResources().getString(R.string.c_content, privateTaskBean.getContent()));
                private_task_principal_name_tv.setVisibility(GONE);
                private_task_participator_name_tv.setVisibility(GONE);
                private_task_feedback_tv.setVisibility(VISIBLE);
                private_task_feedback_tv.setText(getResources().getString(R.string.c_feedback, privateTaskBean.getFeedback()));
                private_task_finish_percent_tv.setVisibility(GONE);
                private_task_add_schedule_tv.setVisibility(GONE);
            } else if (privateTaskBean.isTaskNote()) {
                private_task_content_tv.setTextColor(getResources().getColor(R.color.text_color_assist_999));
                private_task_content_tv.setText(getResources().getString(R.string.c_content, privateTaskBean.getContent()));

                private_task_principal_name_tv.setVisibility(GONE);
                private_task_participator_name_tv.setVisibility(GONE);
                private_task_finish_percent_tv.setVisibility(VISIBLE);
                private_task_finish_percent_tv.setText(getResources().getString(R.string.c_finishing_rate, privateTaskBean.getFinishPercent()));
                private_task_feedback_tv.setVisibility(VISIBLE);
                private_task_feedback_tv.setText(privateTaskBean.getFeedback());
                private_task_add_schedule_tv.setVisibility(GONE);
            } else {
                private_task_content_tv.setText(privateTaskBean.getContent());
                private_task_content_tv.setTextColor(getResources().getColor(R.color.text_color_666));
                private_task_principal_name_tv.setVisibility(GONE);
                private_task_participator_name_tv.setVisibility(GONE);
                private_task_feedback_tv.setVisibility(GONE);
                private_task_finish_percent_tv.setVisibility(GONE);
                private_task_add_schedule_tv.setVisibility(GONE);
            }

            // Runs after every branch, so each bean case gets its task name as the title.
            private_task_tips_title_tv.setText(privateTaskBean.getTaskName());
        }
    }
}
