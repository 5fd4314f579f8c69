package com.calvimex.cochat.testing;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the device's GPU, which the JVM lacks. GLES 1.0 reports a device's maximum texture size (4096), so
 * that the picture views that ask for it (GLESAcceptableView) run; EGL is javax.microedition.khronos.egl.EGLContext
 * under src/test. Listed in robolectric.properties.
 */
public final class DeviceGl {
    private DeviceGl() {
    }

    @Implements(GLES10.class)
    public static class Gles10 {
        @Implementation
        protected static void _nativeClassInit() {
        }

        @Implementation
        protected static void glGetIntegerv(int name, int[] params, int offset) {
            if (name == GLES10.GL_MAX_TEXTURE_SIZE) params[offset] = 4096;
        }
    }
}
