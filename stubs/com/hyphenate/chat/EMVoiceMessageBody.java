// Stands in for the chat SDK (com.hyphenate): a recorded voice clip and its length in seconds.
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    public EMVoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    EMMessageBody copy() {
        EMVoiceMessageBody body = new EMVoiceMessageBody(new File(localUrl), length);
        body.remoteUrl = remoteUrl;
        return body;
    }
}
