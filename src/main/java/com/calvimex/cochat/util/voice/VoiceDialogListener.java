/*
 * Records speech into a WAV file while the shared recognizer transcribes it, then lets the user
 * preview the recording and send it as a chat voice message. show opens the file with a header,
 * wires cancel and confirm, and starts listening; audio chunks go to the file and recognized text
 * goes to et_text. The first confirm (a tap, end of speech or the timer running out) stops
 * listening, rewrites the header, closes the file and sets up playback. The second confirm builds
 * and sends the message. dismiss runs after the fade-out, releases the player and stream, and
 * deletes the file when the session was cancelled.
 */
package com.calvimex.cochat.util.voice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.text.format.Time;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.calvimex.appbase.IApplication;
import com.calvimex.cochat.base.chat.ChatMsgManager;
import com.calvimex.cochat.base.event.AppendChatRoomMsgEvent;
import com.calvimex.cochat.base.event.RefreshConversationEvent;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.smartcloud.cochat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public final class VoiceDialogListener implements BaseVoiceDialog.VoiceWindowListener {
    private final BaseVoiceDialog window;
    /**
     * Set by the cancel button; it stops the end-of-speech auto-confirm and makes dismiss delete
     * the recording.
     */
    private boolean isCancel;
    /**
     * True once the first confirm has rewritten the header and closed the stream, marking the
     * switch from recording to preview.
     */
    private boolean isWriteHead;
    private File outFile;
    private FileOutputStream fos;
    //录音后的语音文件地址
    private String voiceFilePath;
    private String voiceFileName;
    private MediaPlayer mMediaPlayer;

    //聊天类型
    private final EMConversation.EMConversationType chatType;
    private final String easeAccount;
    private final String easeGroupName;
    private final CountDownTimer timer;
    private final Context ctx;

    public VoiceDialogListener(BaseVoiceDialog window, EMConversation.EMConversationType chatType, String easeAccount, String easeGroupName, CountDownTimer timer, Context ctx) {
        this.window  = window;
        this.chatType = chatType;
        this.easeAccount = easeAccount;
        this.easeGroupName = easeGroupName;
        this.timer = timer;
        this.ctx = ctx;

        //如果点击取消或者直接返回，则按取消处理
        this.isCancel = false;
        this.isWriteHead = false;
        String account = EMClient.getInstance().getCurrentUser();
        Time nowTime = new Time();
        nowTime.setToNow();
        //语音文件的文件名称
        voiceFileName = account + nowTime.toString().substring(0,15) + ".wav";
        voiceFilePath = PathUtil.getInstance().getVoicePath() + "/" + voiceFileName;
        //创建语音文件
        outFile = new File(voiceFilePath);
    }

    @Override
    public void show() {
        //1.打开语音输入框
        try {
            //删除上次识别留下的临时音频
            File file = new File(com.calvimex.appbase.utils.PathUtil.get().getTempFilePath(IApplication.application) + "source.pcm");
            // Removes the PCM copy left by the previous session at the asr_audio_path that
            // VoiceUtil configures.
            if(file.exists()){
                file.delete();
            }
            //写文件
            fos = new FileOutputStream(outFile);

            byte[] head = ResourcesFlusher.wavHeader((int)outFile.length(), 1, 16000, 16);
            fos.write(head);

            //2.验证语音录制
            //取消按钮点击
            window.btn_cancel.setOnClickListener(v -> {
                isCancel = true;
                window.dismissWindow();
            });

            //确定按钮点击
            /**
             *  第一次点击是停止语音，开始读取语音播放
             *  第二次点击是发送语音消息
             */
            window.btn_confirm.setOnClickListener(v -> {
                //语音已结束且已写入文件头
                if (!VoiceUtil.getListenerInstance().isListening() && isWriteHead) {
                    //第二次点击
                    window.btn_confirm.setOnClickListener(null);
                    // 发送语音
                    String result = window.et_text.getText().toString();

                    // Stays 1 second if the file can't be prepared. Otherwise the duration is
                    // capped at 60000 ms and rounded up to whole seconds, so 2300 ms gives 3.
                    int length = 1;

                    //验证语音长度
                    MediaPlayer mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(voiceFilePath);
                        mMediaPlayer.prepare();
                        int duration = mMediaPlayer.getDuration();

                        duration = duration > 60000 ? 60000 : duration;

                        length = (int) Math.ceil(duration / 1000f);


                        mMediaPlayer.release();
                    }catch (Exception e){
                        mMediaPlayer.release();
                    }

                    //构造IM消息
                    int pushType = 0;
                    String targetId = "";
                    // Maps the conversation type to a push type: Chat gives 1, GroupChat gives 2
                    // with the group name as target, and ChatRoom gives 3. Any other type keeps 0
                    // and an empty target.
                    switch (chatType){
                        //个人聊天
                        case Chat:
                            pushType = 1;
                            break;
                        //群聊
                        case GroupChat:
                            targetId = easeGroupName == null ? "" : easeGroupName;
                            pushType = 2;
                            break;
                        case ChatRoom:
                            pushType = 3;
                            break;
                    }

                    EMMessage emMessage = EMMessage.createVoiceSendMessage(voiceFilePath, length, easeAccount);
                    // The recognized text, possibly edited by the user, travels with the voice
                    // message as the voiceRes attribute.
                    emMessage.setAttribute("voiceRes", result);

                    // Both events are posted before the message is handed to ChatMsgManager for
                    // sending.
                    EventBus.getDefault().post(new AppendChatRoomMsgEvent(emMessage));
                    EventBus.getDefault().post(new RefreshConversationEvent());
                    //缓存信息并发送
                    ChatMsgManager.SingletonHolder.INSTANCE.buildPushInfo(emMessage, pushType, targetId, IApplication.application.getString(R.string.msg_voice));
                    ChatMsgManager.SingletonHolder.INSTANCE.sendMessage(emMessage);

                    //关闭
                    window.dismissWindow();
                }
                else {
                    // First phase, reached from a tap, from onEndOfSpeech or from the timer's
                    // onFinish: recognition stops even if the dialog is no longer showing.
                    VoiceUtil.getListenerInstance().stopListening();
                    if (window.isShowing()) {
                        try {
                            // isWriteHead guards the header rewrite and the close, so they happen
                            // once even if this branch runs again.
                            if(!isWriteHead){
                                //写入到文件中
                                if(fos != null){
                                    // The channel write at position 0 replaces the first header
                                    // with one built from the file length minus 44, without moving
                                    // the stream's own position.
                                    fos.getChannel().write(ByteBuffer.wrap(ResourcesFlusher.wavHeader((int)outFile.length()-44, 1, 16000, 16)), 0);
                                    fos.close();
                                }
                                isWriteHead = true;
                            }

                            //停止计时
                            timer.cancel();
                            window.view_countdown.setVisibility(View.GONE);

                            //修改显示的按钮文字
                            window.btn_confirm.setText(R.string.send);

                            //开始预览
                            int duration ;
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(voiceFilePath);

                            mMediaPlayer.prepare();

                            duration = mMediaPlayer.getDuration();

                            // The label shows whole seconds, rounded up and capped at 60, so 12400
                            // ms shows 13''; the bar's max is the raw duration in ms.
                            int length = (int) Math.ceil((duration > 60000 ? 60000 : duration) / 1000f);

                            //控制进度
                            ObjectAnimator animator = ObjectAnimator.ofInt(window.progressBar, "progress",
                                    0, duration);

                            animator.setDuration(duration);
                            animator.setInterpolator(new LinearInterpolator());

                            window.tv_voice_length.setText(length + "''");

                            window.progressBar.setProgress(0);
                            window.progressBar.setMax(duration);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    window.progressBar.setProgress(0);
                                    window.voice_replay_control.setImageResource(R.mipmap.chat_send_voice_play);
                                }
                            });

                            // Toggles playback. Stopping pauses and rewinds to the start, and
                            // ending the animator fires its end callback, which clears the bar and
                            // restores the play icon.
                            window.voice_replay_control.setOnClickListener(v1 -> {
                                if(mMediaPlayer.isPlaying()){
                                    animator.end();
                                    // 暂停并回到开头，保证可以再次播放
                                    mMediaPlayer.pause();
                                    mMediaPlayer.seekTo(0);
                                }else {
                                    mMediaPlayer.start();
                                    animator.start();

                                    window.voice_replay_control.setImageResource(R.mipmap.chat_send_voice_pause);
                                }
                            });

                            //修改显示部分
                            window.voice_replay_control.setVisibility(View.VISIBLE);
                            window.progressBar.setProgress(0);
                            window.tv_voice_length.setVisibility(View.VISIBLE);
                            // Moves focus to the recognized text so the user can correct it before
                            // sending.
                            window.et_text.setFocusable(true);
                            window.et_text.setFocusableInTouchMode(true);
                            window.et_text.requestFocus();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            VoiceUtil.getListenerInstance().startListening(new VoiceUtil.VoiceListener(){
                @Override
                public void onVolumeChanged(int volume, byte[] data)
                {
                    try {
                        // Each chunk reported with a volume change is appended to the file after
                        // the header.
                        fos.write(data, 0, data.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResult(RecognizerResult result, boolean isLast)
                {
                    // Results are appended in the order they arrive; results that come after the
                    // dialog has closed are ignored.
                    if(window.isShowing() && result.getResultString() != null) {
                        window.et_text.append(result.getResultString());
                    }
                }

                @Override
                public void onError(SpeechError error)
                {
                    int errorCode = error.getErrorCode();
                    String errorMsg = error.getErrorDescription();
                    // Code 20006 shows the request_permission_audio message and closes through the
                    // fade. Code 20001 shows err_connection and calls dismiss. Other codes are
                    // ignored.
                    if(20006 == errorCode){
                        Toast.makeText(ctx, ctx.getString(R.string.request_permission_audio), Toast.LENGTH_SHORT).show();
                        //关闭
                        window.dismissWindow();
                    }else if(20001 == errorCode){
                        Toast.makeText(ctx, R.string.err_connection, Toast.LENGTH_LONG).show();
                        //关闭
                        window.dismiss();
                    }
                }

                // The countdown starts when speech begins, not when the dialog opens.
                @Override public void onBeginOfSpeech()
                {
                    //开始倒计时
                    timer.start();
                }

                @Override public void onEndOfSpeech()
                {
                    // End of speech acts as the first confirm unless recording is already
                    // finalized or was cancelled.
                    if(!isWriteHead && !isCancel) {
                        window.btn_confirm.callOnClick();
                    }
                }

                @Override public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
                {

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the fade-out's end. It releases the preview player, closes the stream (the first
     * confirm may already have closed it) and deletes the recording only when the session was
     * cancelled.
     */
    @Override
    public void dismiss() {
        //释放播放器和文件，取消时删除语音文件
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (fos != null) {
                fos.close();
            }
            if (isCancel && outFile.exists()) {
                outFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
