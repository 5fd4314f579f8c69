/*
 * Shows a full-width voice-input dialog that fades in and out and hands its lifecycle to a
 * VoiceWindowListener. showDialog shows the window and fades the root view from 0 to 1, then calls
 * listener.show. dismissWindow stops any running recognition, fades the view to 0, then calls
 * listener.dismiss and closes the dialog. The back key and onBackPressed both trigger btn_cancel's
 * click handler, which the listener sets, so closing takes the same path as the cancel button.
 */
package com.calvimex.cochat.util.voice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvimex.appbase.utils.ScreenInfo;
import com.smartcloud.cochat.R;

public class BaseVoiceDialog extends Dialog {
    // 定义动画的时长，可以修改
    public int animateDuration = 300;
    //动画执行的标记，消除window 隐藏、显示 动画的时候再动一次
    public boolean isAnimation = false;
    //语音文字效果修改
    public TextView tv_voice_countdown;
    public TextView tv_voice_length;
    public TextView btn_confirm;
    public TextView btn_cancel;
    public EditText et_text;
    public ProgressBar progressBar;
    public View view_voice_progress;
    public ImageView voice_replay_control;
    public View view_countdown;

    public View view;

    /**
     *
     * @param ctx 上下文
     */
    public BaseVoiceDialog(Context ctx) {
        // dialog主题，需要单独定制
        super(ctx, R.style.quick_option_dialog);

        // Inflated without a parent; the dialog takes it as its content view at the end of the
        // constructor.
        view = LayoutInflater.from(ctx).inflate(R.layout.dialog_voice, null);
        view.measure(0, 0);
        tv_voice_countdown = (TextView) view.findViewById(R.id.tv_voice_countdown);
        tv_voice_length = (TextView) view.findViewById(R.id.tv_voice_window_length);
        btn_confirm = (TextView) view.findViewById(R.id.btn_voice_confirm);
        btn_cancel = (TextView) view.findViewById(R.id.btn_voice_cancel);
        et_text = (EditText) view.findViewById(R.id.et_voice_result);
        view_voice_progress = view.findViewById(R.id.view_voice_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_voice);
        voice_replay_control = (ImageView) view.findViewById(R.id.iv_voice_replay_control);
        view_countdown = view.findViewById(R.id.view_countdown);

        view.setFocusable(true);//这个和下面的这个命令必须要设置了，才能监听back事件。
        view.setFocusableInTouchMode(true);
        //点击返回键按取消处理
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key through the view's key listener is handled as a cancel tap and
                // consumed; other keys pass through.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    btn_cancel.callOnClick();
                    return true;
                }
                return false;
            }

        });

        // The countdown label starts at 60, matching the 60000 ms total that VoiceCountDownTimer
        // assumes for its progress.
        tv_voice_countdown.setText(String.valueOf(60));
        setContentView(view);
    }

    /**
     * While the recognizer is still listening, dismissing goes through the fade so that recording
     * stops and the listener cleans up. dismissWindow's end callback calls dismiss again after
     * stopListening, and that call then takes the super.dismiss branch.
     */
    @Override    public void dismiss() {
        //判断是否在语音中
        if(VoiceUtil.getListenerInstance().isListening()) {
            dismissWindow();
        }
        else {
            super.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back while the text box holds the focus (the preview requests it) is cancel too.
        btn_cancel.callOnClick();
    }

    /**
     * Fades the content out and closes; the dialog itself is closed only in the animation's end
     * callback.
     */
    public void dismissWindow(){
        if(!isAnimation) {
            //语音中的停止语音
            if (VoiceUtil.getListenerInstance().isListening()) {
                VoiceUtil.getListenerInstance().stopListening();
            }
            //透明度变化
            ObjectAnimator animator = ObjectAnimator.ofFloat(BaseVoiceDialog.this.view, "alpha", 1, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    //此处添加释放资源代码，通知关闭关闭语音
                    if (listener != null) {
                        listener.dismiss();
                    }
                    //防止返回键造成的消失错误
                    BaseVoiceDialog.this.dismiss();
                    BaseVoiceDialog.this.isAnimation = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    BaseVoiceDialog.this.isAnimation = true;

                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(animateDuration);
            animator.start();
        }
    }

    /**
     * 完成对dialog的位置、大小设置
     */
    @Override    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置window属性
        getWindow().setGravity(Gravity.CENTER);   //可根据需要改变
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenInfo.screenWidth; // 宽度可根据需要改变

        getWindow().setAttributes(lp);
    }

    /**
     * Shows the dialog, starts the view transparent and fades it in. listener.show runs only once
     * the fade has ended, so recording starts after the window is visible.
     */
    public void showDialog() {
        // 显示Dialog
        super.show();
        ObjectAnimator animator = ObjectAnimator.ofFloat(BaseVoiceDialog.this.view, "alpha", 0, 1);
        animator.setDuration(animateDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null){
                    listener.show();
                }
                BaseVoiceDialog.this.isAnimation = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                BaseVoiceDialog.this.isAnimation = true;

            }
        });
        animator.start();
    }

    /**
     * 将对外公开的监听事件定义为部分暴露，只说明语音弹框自己要做的事情，具体要做的事情都写到实现方中
     */
     public interface VoiceWindowListener{
        //打开
        void show();
        //关闭
        void dismiss();
    }
    /**
     * 必须实现上诉接口才算实现了监听
     */
    public VoiceWindowListener listener;
}
