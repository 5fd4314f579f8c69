// Stand-in for the iFlytek speech SDK's SpeechRecognizer (not served by any registry; the cloud recognition engine is not rebuilt)
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone, reports each chunk with its volume (0-30), saves the audio to
 * "asr_audio_path", and detects the start and end of speech by the "vad_bos"/"vad_eos" silences. It returns no
 * recognised text.
 */
public class SpeechRecognizer {
    private static final int RATE = 16000;
    private static final int VOICE_VOLUME = 10;
    private static final int ERROR_RECORD = 20006;
    private static final int ERROR_NO_SPEECH = 10118;
    private static final int ERROR_BUSY = 20017;
    private static final int ERROR_NOT_SET_UP = 21001;
    private static SpeechRecognizer recognizer;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile boolean listening;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        if (listener != null) {
            int code = SpeechUtility.getUtility() != null ? 0 : ERROR_NOT_SET_UP;
            recognizer.main.post(() -> listener.onInit(code));
        }
        return recognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** A null value clears the parameter. */
    public boolean setParameter(String key, String value) {
        synchronized (params) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
        return true;
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(RecognizerListener listener) {
        if (listening) {
            return ERROR_BUSY;
        }
        listening = true;
        long bos;
        long eos;
        String audioPath;
        synchronized (params) {
            bos = number(params.get("vad_bos"), 5000);
            eos = number(params.get("vad_eos"), 1800);
            audioPath = params.get("asr_audio_path");
        }
        new Thread(() -> record(listener, bos, eos, audioPath)).start();
        return 0;
    }

    /**
     * Only ends the recording loop, and then no end-of-speech, error or result callback follows,
     * because record() reports onEndOfSpeech or the no-speech error only when silence ended it; in
     * the iFlytek SDK, by contrast, stopping ends the audio input and the recognition result still
     * arrives through onResult.
     */
    public void stopListening() {
        listening = false;
    }

    private void record(RecognizerListener listener, long bos, long eos, String audioPath) {
        AudioRecord rec = null;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            rec.startRecording();
        } catch (RuntimeException e) {
            if (rec != null) {
                rec.release();
            }
            listening = false;
            main.post(() -> listener.onError(new SpeechError(ERROR_RECORD, "录音失败")));
            return;
        }
        main.post(listener::onBeginOfSpeech);
        byte[] buf = new byte[RATE / 10 * 2];
        long heardMs = 0;
        long lastVoiceMs = -1;
        boolean ended = false;
        try (FileOutputStream pcm = audioPath != null ? new FileOutputStream(audioPath) : null) {
            while (listening) {
                int n = rec.read(buf, 0, buf.length);
                if (n < 0) {
                    break;
                }
                if (n == 0) {
                    Thread.sleep(20);
                    continue;
                }
                byte[] chunk = Arrays.copyOf(buf, n);
                if (pcm != null) {
                    pcm.write(chunk);
                }
                int volume = volume(chunk);
                main.post(() -> listener.onVolumeChanged(volume, chunk));
                // Time is counted in recorded audio: 2 bytes a sample.
                heardMs += n * 1000L / (RATE * 2);
                if (volume >= VOICE_VOLUME) {
                    lastVoiceMs = heardMs;
                }
                if (lastVoiceMs < 0 ? heardMs > bos : heardMs - lastVoiceMs > eos) {
                    ended = true;
                    break;
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // The audio copy could not be written or the thread was stopped: recording ends here.
        } finally {
            rec.stop();
            rec.release();
            listening = false;
        }
        if (ended && lastVoiceMs < 0) {
            main.post(() -> listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有检测到说话")));
        } else if (ended) {
            main.post(listener::onEndOfSpeech);
        }
    }

    /** Loudness on a 0-30 scale: the chunk's RMS level above 40 dB. */
    private static int volume(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        double db = rms < 1 ? 0 : 20 * Math.log10(rms);
        return (int) Math.max(0, Math.min(30, db - 40));
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
