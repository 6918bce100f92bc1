/*
 * Stand-in, on the host's class path, for the device's com.google.android.gles_jni.EGLContextImpl,
 * whose GL is the device's native GPU driver (GLImpl), which this host lacks: a context handle
 * with no GL behind it (getGL answers null), so that EGL10's EGL_NO_CONTEXT can be made here.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
