/*
 * Downloads a voice message's attachment on the AsyncTask background thread. Then, on the main
 * thread, it plays the file and marks the message listened through VoicePlayManage. Both steps
 * happen only when a regular file exists at the body's local path.
 */
package com.calvimex.chatbase;

import android.os.AsyncTask;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;

public class VoiceDownloadTask extends AsyncTask<Void,Object,Void> {
    private final VoicePlayManage voicePlayManage;
    private final EMMessage message;

    public VoiceDownloadTask(VoicePlayManage voicePlayManage, EMMessage message) {
        this.voicePlayManage = voicePlayManage;
        this.message= message;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        EMClient.getInstance().chatManager().downloadAttachment(message);
        return null;
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);
        // The message must carry an EMVoiceMessageBody, or this cast throws.
        EMVoiceMessageBody messageBody = (EMVoiceMessageBody) message.getBody();
        File vFile = new File(messageBody.getLocalUrl());
        // If no file arrived, nothing is played and the message stays unlistened.
        if (vFile.exists() && vFile.isFile()) {
            voicePlayManage.playVoice(message.getMsgId(),messageBody.getLocalUrl());
            voicePlayManage.updateMsg(message);
        }
    }
}
