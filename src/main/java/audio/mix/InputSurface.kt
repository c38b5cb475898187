/*
 * Wraps an encoder's input surface as an EGL window surface sharing the display and context
 * current at construction. Callers enable it, draw, set the presentation time, swap buffers, then
 * disable it to restore the surfaces that were current before.
 */
package audio.mix

import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * An EGL window surface of the current GL context on an encoder's input [surface]: frames drawn
 * while it is enabled go to the encoder, stamped with their presentation time.
 */
class InputSurface(private val surface: Surface?) {
    /**
     * Read at construction, so it must be built on a thread whose GL context is current.
     */
    private val display = EGL14.eglGetCurrentDisplay()
    private val context = EGL14.eglGetCurrentContext()
    private val eglSurface: EGLSurface
    private var previousDraw = EGL14.EGL_NO_SURFACE
    private var previousRead = EGL14.EGL_NO_SURFACE

    init {
        val configs = arrayOfNulls<android.opengl.EGLConfig>(1)
        // The recordable flag asks for a config whose surfaces a video encoder can take.
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, IntArray(1), 0)
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
    }

    fun enable() {
        // Saved so that disable can make these surfaces current again.
        previousDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        previousRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)
    }

    fun disable() {
        EGL14.eglMakeCurrent(display, previousDraw, previousRead, context)
    }

    /**
     * Call before swapBuffers, which hands the frame to the encoder with this time.
     */
    fun setPresentationTime(timeNs: Long) = EGLExt.eglPresentationTimeANDROID(display, eglSurface, timeNs)

    fun swapBuffers() = EGL14.eglSwapBuffers(display, eglSurface)

    fun release() {
        EGL14.eglDestroySurface(display, eglSurface)
        surface?.release()
    }

    private companion object {
        const val EGL_RECORDABLE_ANDROID = 0x3142
    }
}
