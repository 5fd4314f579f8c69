/*
 * Holds the path and name of a recorded voice file as public fields that start as null; the
 * constructor does not keep its handler argument.
 */
package com.calvimex.chatbase.view.voice;

import android.os.Handler;

public class EaseVoiceRecorder {

	public String voiceFilePath = null;
	public String voiceFileName = null;
	
	public EaseVoiceRecorder(Handler handler) {
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

}
