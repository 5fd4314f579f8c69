/*
 * Binds one chat message into a row view. The two-argument constructor inflates the subclass
 * layout, runs initView, then finds the shared header views. setChatInfoObj fills the name, time,
 * avatar and forward checkbox, then calls showViewData and, for sent messages,
 * handleStatusMessage. Sent messages show a spinner or a retry icon according to their status, and
 * a tap on the icon offers a resend that resets the status and posts a ResendMsgEvent. Avatar
 * taps, long presses and send-status redraws are reported through the callbacks passed to the
 * setters.
 */
package com.calvimex.chatbase.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.appbase.callback.CommonCallback2;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.ResendMsgEvent;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天基类
 */
public abstract class BaseChatRow extends LinearLayout {

    protected TextView chat_name;
    protected ImageView chat_avatar;
    protected TextView chat_list_time_tv;
    protected View space_view;
    protected CheckBox chat_select_cb;
    protected ImageView chat_list_send_state_tv;
    public ProgressBar chat_list_send_state_pb;
    protected CommonCallback<BaseChatRow> afterSendListener;
    protected ChatInfoObj mChatInfoObj;
    protected EMMessage emMessage;
    private CommonCallback2<ChatInfoObj, Boolean> avatarOnClickListener;

    /**
     * Unlike the two-argument constructor, this one and the three-argument one inflate nothing.
     * Every view field stays null, and setChatInfoObj skips the null ones.
     */
    public BaseChatRow(Context context) {
        super(context);
    }

    public BaseChatRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayoutId(), this);
        // initView runs inside this super constructor, before the subclass's own field
        // initializers. A subclass field set there keeps its value only if it has no initializer
        // of its own.
        initView();
        chat_name = (TextView) findViewById(R.id.chat_name);
        chat_avatar = (ImageView) findViewById(R.id.chat_avatar);
        chat_list_time_tv = (TextView) findViewById(R.id.chat_list_time_tv);
        chat_list_send_state_tv = (ImageView) findViewById(R.id.chat_list_send_state_tv);
        chat_list_send_state_pb = (ProgressBar) findViewById(R.id.chat_list_send_state_pb);
        chat_select_cb = (CheckBox) findViewById(R.id.chat_select_cb);
        space_view = findViewById(R.id.space_view);
    }

    public BaseChatRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    abstract protected int getLayoutId();

    abstract protected void initView();

    abstract protected void showViewData();

    public EMMessage getEmMessage() {
        return emMessage;
    }

    public ChatInfoObj getChatInfoObj() {
        return mChatInfoObj;
    }


    /**
     * The second argument tells the two gestures apart: false for a click, true for a long press.
     */
    protected View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (avatarOnClickListener != null) {
                avatarOnClickListener.onNext(mChatInfoObj, false);
            }
        }
    };

    View.OnLongClickListener onAvatarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (avatarOnClickListener != null) {
                avatarOnClickListener.onNext(mChatInfoObj, true);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };

    public void setChatInfoObj(ChatInfoObj chatInfoObj) {
        // A null object changes nothing, so the row keeps showing what it showed before.
        if (chatInfoObj == null) return;
        mChatInfoObj = chatInfoObj;
        EMMessage message = chatInfoObj.getEMMessage();
        emMessage = message;
        if (chat_name != null) {
            // The nickname is shown only for received messages, and only when the object asks for
            // it.
            if (chatInfoObj.isShowNickname()) {
                if (message.direct() == EMMessage.Direct.SEND) {
                    chat_name.setVisibility(View.GONE);
                } else {
                    chat_name.setText(chatInfoObj.getNickName());
                    chat_name.setVisibility(View.VISIBLE);
                }
            } else {
                chat_name.setVisibility(View.GONE);
            }

        }

        if (chat_list_time_tv != null) {
            if (chatInfoObj.isShowMsgTime()) {
                chat_list_time_tv.setText(DateUtils.getTimestampString(new Date(chatInfoObj.getEMMessage().getMsgTime())));
                chat_list_time_tv.setVisibility(View.VISIBLE);
            } else {
                chat_list_time_tv.setVisibility(View.GONE);
            }
        }

        if (chat_avatar != null) {
            ImageLoaderUtil.getInstance().loadImageCorners(getContext(), chat_avatar, chatInfoObj.getAvatarUrl());
            chat_avatar.setOnClickListener(onAvatarClickListener);
            // Long press is wired only for received messages. Sent rows clear it, which matters
            // when a row is reused for a different message.
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                chat_avatar.setOnLongClickListener(onAvatarLongClickListener);
            } else {
                chat_avatar.setOnLongClickListener(null);
            }
        }

        if (chat_select_cb != null) {
            // The checkbox appears only in forward mode and only for messages with SUCCESS status.
            // Otherwise space_view takes its place.
            boolean isShow = chatInfoObj.isShowForwardMsgCheckBox() && message.status() == EMMessage.Status.SUCCESS;
            chat_select_cb.setVisibility(isShow ? VISIBLE : GONE);
            if (space_view != null) {
                space_view.setVisibility(isShow ? GONE : VISIBLE);
            }
            chat_select_cb.setChecked(chatInfoObj.isCheckedForwardMsg());
            // The object's flag is the source of truth: the box is set to its negation, then the
            // flag is flipped, so both end up equal.
            chat_select_cb.setOnClickListener((view -> {
                chat_select_cb.setChecked(!chatInfoObj.isCheckedForwardMsg());
                chatInfoObj.setCheckedForwardMsg(!chatInfoObj.isCheckedForwardMsg());
            }));
            chat_select_cb.setEnabled(message.status() == EMMessage.Status.SUCCESS);
        }

        // Called after mChatInfoObj and emMessage are set, so subclasses can read them.
        showViewData();
        if (message.direct() == EMMessage.Direct.SEND) {
            handleStatusMessage();
        }
    }


    public void handleStatusMessage() {
        // getContext must be an Activity, or this cast throws ClassCastException. runOnUiThread
        // runs the block at once on the UI thread, or posts it there from another thread.
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(() -> {
            if (emMessage.direct() == EMMessage.Direct.SEND && chat_list_send_state_pb != null) {
                switch (emMessage.status()) {
                    // CREATE and INPROGRESS both show the spinner, and SUCCESS hides both views.
                    // FAIL shows only the retry icon, which then opens the resend dialog.
                    case CREATE:
                        chat_list_send_state_tv.setVisibility(View.GONE);
                        chat_list_send_state_pb.setVisibility(View.VISIBLE);
                        break;
                    case SUCCESS:
                        chat_list_send_state_pb.setVisibility(View.GONE);
                        chat_list_send_state_tv.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        chat_list_send_state_pb.setVisibility(View.GONE);
                        chat_list_send_state_tv.setVisibility(View.VISIBLE);
                        chat_list_send_state_tv.setOnClickListener((view -> {
                            Context context = getContext();
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.msg_resend_title));
                            builder.setMessage(context.getString(R.string.msg_resend_tips));
                            builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> resendMessage());
                            builder.setNegativeButton(context.getString(R.string.cancel), null);
                            builder.create().show();
                        }));

                        break;
                    case INPROGRESS:
                        chat_list_send_state_pb.setVisibility(View.VISIBLE);
                        chat_list_send_state_tv.setVisibility(View.GONE);
                        break;
                }
                // Reports every status redraw of a sent message, including the one resendMessage
                // triggers.
                if (afterSendListener != null) {
                    afterSendListener.onNext(this);
                }
            } else {
                // Reached for received messages, or for sent ones when the row has no progress
                // bar. A read ack goes out only for one-to-one chats and only while the message is
                // not yet acked. A failed ack is printed and ignored.
                if (!emMessage.isAcked() && emMessage.getChatType() == EMMessage.ChatType.Chat) {
                    try {
                        EMClient.getInstance().chatManager().ackMessageRead(emMessage.getFrom(), emMessage.getMsgId());
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    protected void resendMessage() {
        // The status is reset to CREATE first so the redraw shows the spinner. The actual sending
        // is left to whatever handles ResendMsgEvent on the default EventBus.
        emMessage.setStatus(EMMessage.Status.CREATE);
        handleStatusMessage();
        EventBus.getDefault().post(new ResendMsgEvent(emMessage));
    }


    public void setAfterSendActionListener(CommonCallback<BaseChatRow> afterSendListener) {
        this.afterSendListener = afterSendListener;
    }


    public void setAvatarOnClickListener(CommonCallback2<ChatInfoObj, Boolean> avatarOnClickListener) {
        this.avatarOnClickListener = avatarOnClickListener;
    }
}
