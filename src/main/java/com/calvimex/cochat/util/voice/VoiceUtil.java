/*
 * Returns the process-wide speech recognizer, creating and configuring it on first use. When
 * SpeechRecognizer.getRecognizer() already holds one, that recognizer is returned as is, so the
 * parameters below are set only at creation.
 */
package com.calvimex.cochat.util.voice;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.PathUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

public class VoiceUtil {
    /**
     * 获取唯一的语音工具实例，声明为静态避免重复，唯一
     * @return 语音识别对象
     */
    public static SpeechRecognizer getListenerInstance(){
        if(SpeechRecognizer.getRecognizer() != null) {
            return SpeechRecognizer.getRecognizer();
        } else {
            IApplication context = IApplication.application;
            // 初始化识别无UI识别对象
            // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
            SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
                @Override
                public void onInit(int i) {
                }
            });
            // 清空参数
            mIat.setParameter("cloud_grammar", null);
            mIat.setParameter("subject", null);

            // 设置识别引擎
            mIat.setParameter("engine_type", "cloud");
            //设置返回结果格式
            mIat.setParameter("result_type", "plain");
            // 设置语音输出的语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", "zh_cn");

            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
            mIat.setParameter("vad_bos", "10000");

            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            mIat.setParameter("vad_eos", "10000");

            // 设置标点符号，设置为"0"返回结果无标点，设置为"1"返回结果有标点
            mIat.setParameter("asr_ptt", "1");

            // 开启了语音识别结果的同步，存在临时目录下
            mIat.setParameter("asr_audio_path", PathUtil.get().getTempFilePath(context) + "source.pcm");

            mIat.setParameter("audio_format","wav");

            return mIat;
        }
    }

    /**
     * Declares no methods of its own, so every anonymous subclass must implement each
     * RecognizerListener callback.
     */
    public static abstract class VoiceListener implements RecognizerListener{
    }
}
