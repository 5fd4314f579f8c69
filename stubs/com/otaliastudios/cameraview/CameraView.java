// Stand-in for CameraView 1.x's CameraView (not served: the registry's CameraView 2.x has another API; the camera device is not rebuilt)
package com.otaliastudios.cameraview;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain dark view whose recording writes a small MP4 file to the path asked for, then tells the listeners.
 * Recording stops when the lifecycle owner pauses.
 */
public class CameraView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private final GenericLifecycleObserver lifecycleObserver = (owner, event) -> {
        if (event == Lifecycle.Event.ON_PAUSE) {
            stopCapturingVideo();
        }
    };
    private LifecycleOwner lifecycleOwner;
    private SessionType sessionType = SessionType.VIDEO;
    private VideoQuality videoQuality = VideoQuality.MAX_720P;
    private Audio audio = Audio.ON;
    private WhiteBalance whiteBalance = WhiteBalance.AUTO;
    private Facing facing = Facing.BACK;
    private File videoFile;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        }
        lifecycleOwner = owner;
        if (owner != null) {
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public WhiteBalance getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(WhiteBalance whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Starts recording into file; ignored unless the session type is VIDEO or while recording. */
    public void startCapturingVideo(File file) {
        if (sessionType == SessionType.VIDEO && videoFile == null && file != null) {
            videoFile = file;
        }
    }

    /** Ends the recording: writes its file and tells the listeners. Does nothing when not recording. */
    public void stopCapturingVideo() {
        File file = videoFile;
        videoFile = null;
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(emptyMp4());
        } catch (IOException e) {
            return;
        }
        handler.post(() -> {
            for (CameraListener l : new ArrayList<>(listeners)) {
                l.onVideoTaken(file);
            }
        });
    }

    /** An MP4 file type box ("isom") followed by an empty free box: a file that players recognise as MP4. */
    private static byte[] emptyMp4() {
        return new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm',
                0, 0, 0, 8, 'f', 'r', 'e', 'e'};
    }
}
