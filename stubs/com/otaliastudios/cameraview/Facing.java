// Stand-in for CameraView 1.x's Facing (not served: the registry's CameraView 2.x has another API).
package com.otaliastudios.cameraview;

/** Which camera is used. */
public enum Facing {
    BACK,
    FRONT
}
