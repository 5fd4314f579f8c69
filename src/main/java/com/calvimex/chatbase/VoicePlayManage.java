/*
 * Plays one voice message at a time and keeps the animation of the matching chat row in step.
 * playVoice stops any current playback, then prepares and starts a MediaPlayer on a local file,
 * records the message id and refreshes the remembered row. setCurPlayVoiceListener animates a row
 * only when its message is the one playing, and stops the animation otherwise. stopPlayVoice stops
 * that row's animation, clears the id and releases the player. All of this state lives in public
 * fields of the singleton.
 */
package com.calvimex.chatbase;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;

import com.calvimex.chatbase.view.ChatRowVoice;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class VoicePlayManage {
    /**
     * Id of the message being played; stopPlayVoice sets it back to null.
     */
    public String playingMsgId;
    public boolean isPlayingVoice = false;
    /**
     * The row last found to be showing the playing message; only setCurPlayVoiceListener assigns
     * it.
     */
    public ChatRowVoice isPlayingChatRowVoice;
    public MediaPlayer mediaPlayer = null;

    public static class SingletonHolder {
        public static final VoicePlayManage INSTANCE = new VoicePlayManage();
    }

    public static VoicePlayManage getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public final void playVoice(String finalPlayingMsgId, String localVoiceUrl) {
        // Stopping first means only one player exists at a time.
        if(isPlayingVoice){
            stopPlayVoice();
        }

        //开始播放当前语音
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(localVoiceUrl);
            // If setDataSource or prepare fails, the catch releases the new player and playback
            // never starts.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> {
                // The player is released and nulled before stopPlayVoice, so that call skips stop
                // and release and only ends the animation and clears the id.
                mediaPlayer.release();
                mediaPlayer = null;
                stopPlayVoice();
            });
            isPlayingVoice = true;
            mediaPlayer.start();
            // The id is recorded before the row is refreshed, so the id check in
            // setCurPlayVoiceListener can match.
            playingMsgId = finalPlayingMsgId;
            //将动画摘要贴到对应view中
            setCurPlayVoiceListener(isPlayingChatRowVoice);
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void setCurPlayVoiceListener(ChatRowVoice chatRowVoice) {
        EMMessage voiceMessage = chatRowVoice.getEmMessage();
        // A row is animated only while playback is on and its message id equals playingMsgId; for
        // example, a row for message A while B plays has its animation stopped.
        if (!isPlayingVoice||voiceMessage==null||!voiceMessage.getMsgId().equals(playingMsgId)) {
            chatRowVoice.stopVoiceAnim();
        } else {
            //设置当前播放的view
            isPlayingChatRowVoice = chatRowVoice;
            // An animation that is already running is left alone, so it does not restart from the
            // first frame.
            if(chatRowVoice.chat_voice_iv.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) chatRowVoice.chat_voice_iv.getDrawable()).isRunning()){
                return;
            }
            // Received messages use the received animation and lose their unplayed marker; sent
            // messages use the send animation.
            if (chatRowVoice.getEmMessage().direct()== EMMessage.Direct.RECEIVE) {
                chatRowVoice.chat_voice_iv.setImageDrawable(chatRowVoice.getResources().getDrawable(R.drawable.voice_received_play_anim));
                //隐藏未播放标记
                chatRowVoice.chat_list_msg_voice_state_iv.setVisibility(View.GONE);
            } else {
                chatRowVoice.chat_voice_iv.setImageDrawable(chatRowVoice.getResources().getDrawable(R.drawable.voice_send_play_anim));
            }
            ((AnimationDrawable) chatRowVoice.chat_voice_iv.getDrawable()).start();
        }
    }


    public void stopPlayVoice() {
        // The animation is stopped only if the remembered row still shows the playing message, so
        // a row now holding another message is left untouched.
        if (isPlayingChatRowVoice != null&&isPlayingChatRowVoice.getEmMessage()!=null
                &&
                isPlayingChatRowVoice.getEmMessage().getMsgId().equals(playingMsgId)) {
            isPlayingChatRowVoice.stopVoiceAnim();
        }
        // stop play voice
        playingMsgId = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final void updateMsg(EMMessage message) {
        // Only an unlistened message is changed and saved, so replaying it does not write to local
        // storage again.
        if (!message.isListened()) {
            // 如果消息是没有播放过的，则把它设置为已播放
            message.setListened(true);
            // update local message
            EMClient.getInstance().chatManager().updateMessage(message);
        }
    }
}
