/*
 * Voice message row. It shows an optional transcription taken from the "voiceRes" attribute, an
 * unlistened marker, and the length, and it widens the bubble with the length. Clicking the bubble
 * plays the audio through the VoicePlayManage singleton, which is shared by all voice rows.
 * isPlayingChatRowVoice tracks the current row, so the previous row's animation can be reset by
 * stopVoiceAnim. A received message with no local file is first fetched by VoiceDownloadTask.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.chatbase.R;
import com.calvimex.chatbase.VoicePlayManage;
import com.calvimex.chatbase.VoiceDownloadTask;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;

public class ChatRowVoice extends BaseChatRow {
    public View msg_content_ll;
    public TextView chat_list_msg_voice_length_tv;
    public ImageView chat_list_msg_voice_state_iv;
    public ImageView chat_voice_iv;
    public TextView chat_voice_text_tv;

    public ChatRowVoice(Context context) {
        super(context);
    }

    public ChatRowVoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_voice;
    }

    @Override
    public void initView() {
        msg_content_ll = findViewById(R.id.msg_content_ll);
        chat_voice_text_tv = findViewById(R.id.chat_voice_text_tv);
        chat_list_msg_voice_length_tv = findViewById(R.id.chat_list_msg_voice_length_tv);
        chat_list_msg_voice_state_iv = findViewById(R.id.chat_list_msg_voice_state_iv);
        chat_voice_iv = findViewById(R.id.chat_voice_iv);

    }

    @Override
    public void showViewData() {
        // The cast requires that this row is only bound to voice messages; any other body type
        // throws ClassCastException here.
        EMVoiceMessageBody voiceBody = ((EMVoiceMessageBody) emMessage.getBody());

        /**
         * 显示语音转换文字
         * */
        String msgText = emMessage.getStringAttribute("voiceRes", "").trim();
        // The attribute defaults to "" and is trimmed, so a missing or whitespace-only
        // transcription hides the view with GONE, leaving no gap.
        if (!TextUtils.isEmpty(msgText)) {
            chat_voice_text_tv.setText(msgText);
            chat_voice_text_tv.setVisibility(VISIBLE);
        } else {
            chat_voice_text_tv.setVisibility(GONE);
        }
        // The state icon may be absent from a layout. It stays visible until the message is marked
        // listened.
        if(chat_list_msg_voice_state_iv != null){
            chat_list_msg_voice_state_iv.setVisibility(emMessage.isListened() ? GONE : VISIBLE);
        }

        int len = voiceBody.getLength();

        // The label shows the uncapped length in seconds, so 12 displays "12'"; the cap below
        // affects only the width.
        chat_list_msg_voice_length_tv.setText(len + "'");
        if (len > 7) {
            len = 7;
        }
        ViewGroup.LayoutParams params = msg_content_ll.getLayoutParams();
        int minWidth = (int) getResources().getDimension(R.dimen.voice_min_width);
        int minSpace = (int) getResources().getDimension(R.dimen.voice_min_space);

        // The width grows by one minSpace per second up to 7 seconds. With, say, minWidth 60 and
        // minSpace 10, a length of 3 gives 90, and a length of 20 is capped to 7 and gives 130.
        params.width = len * minSpace + minWidth;
        msg_content_ll.setLayoutParams(params);
        // This runs on every bind, so the row registered as the listener is the one bound most
        // recently.
        VoicePlayManage.SingletonHolder.INSTANCE.setCurPlayVoiceListener(this);
        msg_content_ll.setOnClickListener(v -> {
            // Received messages first reset the animation of the row that was playing, then play
            // the local file, or start a download if there is none.
            if (emMessage.direct() ==  EMMessage.Direct.RECEIVE) {
                VoicePlayManage voicePlayManage = VoicePlayManage.SingletonHolder.INSTANCE;
                // stop the animation of the row that is currently playing
                if (voicePlayManage.isPlayingVoice) {
                    ChatRowVoice playingRow = voicePlayManage.isPlayingChatRowVoice;
                    if (playingRow != null) {
                        playingRow.stopVoiceAnim();
                    }
                }
                // This row is recorded before playing or downloading, so a later click on any row
                // can reach it and call stopVoiceAnim.
                voicePlayManage.isPlayingChatRowVoice = this;
                EMMessage message = getEmMessage();
                EMFileMessageBody fileBody = (EMVoiceMessageBody) message.getBody();
                File file = new File(fileBody.getLocalUrl());
                // Playback needs an existing regular file; updateMsg is passed the message only
                // after playVoice has been called.
                if (file.exists() && file.isFile()) {
                    voicePlayManage.playVoice(message.getMsgId(), fileBody.getLocalUrl());
                    voicePlayManage.updateMsg(message);
                } else {
                    // no local file yet, handled by an async task
                    new VoiceDownloadTask(voicePlayManage, message).execute(new Void[0]);
                }
            }else{
                // Sent messages play only when the local file exists. If it does not, nothing
                // happens: there is no download, and the previous row's animation is not reset.
                VoicePlayManage voicePlayManage = VoicePlayManage.SingletonHolder.INSTANCE;
                voicePlayManage.isPlayingChatRowVoice = this;
                EMMessage message = getEmMessage();
                EMFileMessageBody fileBody = (EMVoiceMessageBody) message.getBody();
                if (new File(fileBody.getLocalUrl()).exists()) {
                    voicePlayManage.playVoice(message.getMsgId(), fileBody.getLocalUrl());
                }
            }
        });

    }
    /**
     * This resets only the visuals: when an animation is showing, it is replaced by the static
     * final frame for the message's direction. Playback itself is not touched.
     */
    public void stopVoiceAnim(){
        if(chat_voice_iv.getDrawable() instanceof AnimationDrawable){
            chat_voice_iv.setImageResource(emMessage.direct() == EMMessage.Direct.RECEIVE ? R.mipmap.chat_received_voice_3 : R.mipmap.chat_send_voice_3);
        }
    }

}
