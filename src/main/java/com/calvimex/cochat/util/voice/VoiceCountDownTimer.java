/*
 * Drives the voice dialog's countdown label and progress bar on each tick, and presses confirm
 * when time runs out, which ends recording.
 */
package com.calvimex.cochat.util.voice;

import android.os.CountDownTimer;

public final class VoiceCountDownTimer extends CountDownTimer {
    private final BaseVoiceDialog window;
    public VoiceCountDownTimer(long millisInFuture, long countDownInterval, BaseVoiceDialog window) {
        super(millisInFuture, countDownInterval);
        this.window = window;
    }

    @Override
    public void onFinish() {
        window.btn_confirm.callOnClick();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(window.isShowing()) {
            //倒计时显示变化
            window.tv_voice_countdown.setText(String.valueOf(millisUntilFinished / 1000));
            //进度框修改
            int progress = (int) Math.ceil((1 - millisUntilFinished / 60000.0) * 100);
            window.progressBar.setProgress(progress >= 100 ? 100 : progress);
        }else{
            //计时取消
            cancel();
        }
    }
}
