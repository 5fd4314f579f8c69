// Stands in for the chat SDK's paths (com.hyphenate.util): the signed-in account's folders.
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.InProcessChatServer;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** The folder of the signed-in account's voice clips. */
    public File getVoicePath() {
        String me = EMClient.getInstance().getCurrentUser();
        return InProcessChatServer.voiceDir(me == null ? "anonymous" : me);
    }
}
