// Stand-in for CameraView 1.x's WhiteBalance (not served: the registry's CameraView 2.x has another API).
package com.otaliastudios.cameraview;

/** The white balance mode. */
public enum WhiteBalance {
    AUTO
}
