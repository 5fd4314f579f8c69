package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Tests only: the device's EGL, which the JVM lacks (Robolectric loads javax classes from the class path, so this
 * class takes the place of Android's, whose EGL is native). Every call succeeds and hands out handles, so that
 * the picture views that make a context to read the GPU's limits (GLESAcceptableView) run; the limit itself comes
 * from com.calvimex.cochat.testing.DeviceGl.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return true;
                if (type == EGLDisplay.class) return new EGLDisplayImpl(1);
                if (type == EGLSurface.class) return new EGLSurfaceImpl(1);
                if (type == EGLContext.class) return new EGLContextImpl(1);
                return type == int.class ? EGL10.EGL_SUCCESS : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
