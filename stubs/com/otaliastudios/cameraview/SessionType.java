// Stand-in for CameraView 1.x's SessionType (not served: the registry's CameraView 2.x has another API).
package com.otaliastudios.cameraview;

/** What the camera session captures. */
public enum SessionType {
    VIDEO
}
