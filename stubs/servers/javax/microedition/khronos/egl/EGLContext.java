/*
 * Stand-in, on the host's class path, for the device's javax.microedition.khronos.egl.EGLContext,
 * whose EGL is the device's native GPU driver (com.google.android.gles_jni.EGLImpl), which this
 * host lacks. This host has no GPU: its EGL finds no display, config, surface or context (the
 * EGL10.EGL_NO_* values), every boolean call fails and eglGetError answers EGL_NOT_INITIALIZED.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class}, EGLContext::noGpu);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static Object noGpu(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("eglChooseConfig") || method.getName().equals("eglGetConfigs")) {
            ((int[]) args[args.length - 1])[0] = 0;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return EGL10.EGL_NOT_INITIALIZED;
        } else if (type == EGLDisplay.class) {
            return EGL10.EGL_NO_DISPLAY;
        } else if (type == EGLSurface.class) {
            return EGL10.EGL_NO_SURFACE;
        } else if (type == EGLContext.class) {
            return EGL10.EGL_NO_CONTEXT;
        }
        return null;
    }
}
