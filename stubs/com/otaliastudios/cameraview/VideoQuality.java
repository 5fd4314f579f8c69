// Stand-in for CameraView 1.x's VideoQuality (not served: the registry's CameraView 2.x has another API).
package com.otaliastudios.cameraview;

/** The largest video size to record. */
public enum VideoQuality {
    MAX_720P
}
