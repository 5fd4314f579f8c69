/*
 * Inflates the voice-recording widget, binds its microphone image and hint text, and creates an
 * EaseVoiceRecorder that is handed micImageHandler. A message sent to that handler carries a level
 * in its what field, and setDialogImage turns it into one of the microphone images. The file path
 * and name getters read straight from the recorder's public fields.
 */
package com.calvimex.chatbase.view.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvimex.chatbase.R;

/**
 * 语音录制Dialog
 */
public class EaseVoiceRecorderView extends RelativeLayout {

    // sound db
    public ImageView micImage;
    public TextView recordingHint;

    public EaseVoiceRecorder voiceRecorder;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EaseVoiceRecorderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Declared final because every constructor calls it, so a subclass cannot override it and run
     * before its own fields are set up.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ease_widget_voice_recorder, this);

        micImage = (ImageView) findViewById(R.id.record_dialog_iv);
        recordingHint = (TextView) findViewById(R.id.record_dialog_tv);

        // micImageHandler is a field initializer, so it has already run after super() and before
        // init is called; the recorder therefore never receives null here.
        voiceRecorder = new EaseVoiceRecorder(micImageHandler);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }

    public String getVoiceFilePath() {
        return voiceRecorder.voiceFilePath;
    }

    public String getVoiceFileName() {
        return voiceRecorder.voiceFileName;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * handleMessage, and with it the image change, runs on that thread.
     */
    public Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 切换msg切换图片
            setDialogImage(msg.what);
        }
    };

    /**
     * 根据分贝大小切换音量图标
     *
     * @param what 分贝大小
     */
    private void setDialogImage(float what) {
        // The level maps by ranges: below 600 gives chat_voice_1, 600 to 1199 gives chat_voice_2,
        // and 1200 to 2999 gives chat_voice_3. Both 3000 to 11999 and 12000 or more give
        // chat_voice_5, so a level of 1500 shows chat_voice_3.
        if (what < 600) {
            micImage.setImageResource(R.mipmap.chat_voice_1);
        } else if (what >= 600 && what < 1200) {
            micImage.setImageResource(R.mipmap.chat_voice_2);
        } else if (what >= 1200 && what < 3000) {
            micImage.setImageResource(R.mipmap.chat_voice_3);
        } else if (what >= 3000 && what < 12000) {
            micImage.setImageResource(R.mipmap.chat_voice_5);
        } else if (what >= 12000) {
            micImage.setImageResource(R.mipmap.chat_voice_5);
        }
    }
}
