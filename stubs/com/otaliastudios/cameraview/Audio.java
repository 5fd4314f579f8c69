// Stand-in for CameraView 1.x's Audio (not served: the registry's CameraView 2.x has another API).
package com.otaliastudios.cameraview;

/** Whether video is recorded with sound. */
public enum Audio {
    ON
}
