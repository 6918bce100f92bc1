/*
 * Stand-in for the device's OpenGL ES 1.0 driver (android.opengl.GLES10's native half), which
 * Robolectric lacks: this host has no GPU, so no GL context is ever current and glGetString
 * answers null, as GL does without a current context.
 */
package net.fenmetor.hackguardenterprise.device;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class ShadowGLES10 {
    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected static String glGetString(int name) {
        return null;
    }
}
