// Stand-in for CameraView 1.x's CameraListener (not served: the registry's CameraView 2.x has another API).
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    /** A recording finished and is in the file given to startCapturingVideo. */
    public void onVideoTaken(File video) {
    }
}
