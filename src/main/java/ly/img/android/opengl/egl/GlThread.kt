package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import ly.img.android.opengl.canvas.GlOperation
import java.util.concurrent.LinkedBlockingQueue

/**
 * A thread that owns an EGL14 context for OpenGL ES 2 and runs the events queued on it, one after
 * another. It draws on a 1x1 offscreen (pbuffer) surface, or on the window surface of a view made
 * current with [makeCurrent]. Every [GlOperation] is told when the context is made (onRebound)
 * and, once [quit] ends the thread, before it is destroyed (onRelease).
 */
class GlThread : Thread("GlThread") {
    /** Set while no preview is shown: an export then does more work per frame. */
    @Volatile
    var lowPriority = false

    private val events = LinkedBlockingQueue<() -> Unit>()
    private var running = true
    private lateinit var display: EGLDisplay
    private lateinit var config: EGLConfig
    private lateinit var context: EGLContext
    private lateinit var offscreen: EGLSurface

    init {
        isDaemon = true
    }

    fun queueEvent(event: () -> Unit) = events.put(event)

    /** Ends the thread once the events queued before this call have run. */
    fun quit() = queueEvent { running = false }

    /** A surface of this thread's context on [window] (a Surface, SurfaceHolder or SurfaceTexture); call it on this thread. */
    fun createWindowSurface(window: Any?): EGLSurface =
        EGL14.eglCreateWindowSurface(display, config, window, intArrayOf(EGL14.EGL_NONE), 0).also {
            check(it != EGL14.EGL_NO_SURFACE) { "eglCreateWindowSurface failed: ${EGL14.eglGetError()}" }
        }

    /** Draws on [surface] from now on, or offscreen when it is null; call it on this thread. */
    fun makeCurrent(surface: EGLSurface?) {
        val target = surface ?: offscreen
        check(EGL14.eglMakeCurrent(display, target, target, context)) { "eglMakeCurrent failed: ${EGL14.eglGetError()}" }
    }

    /** Shows what was drawn on [surface]. */
    fun swapBuffers(surface: EGLSurface) = EGL14.eglSwapBuffers(display, surface)

    fun destroySurface(surface: EGLSurface) {
        makeCurrent(null)
        EGL14.eglDestroySurface(display, surface)
    }

    override fun run() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        check(EGL14.eglInitialize(display, version, 0, version, 1)) { "eglInitialize failed: ${EGL14.eglGetError()}" }
        val configs = arrayOfNulls<EGLConfig>(1)
        val attributes = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT, EGL14.EGL_NONE
        )
        check(EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, version, 0) && configs[0] != null) { "no EGL config" }
        config = configs[0]!!
        context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        check(context != EGL14.EGL_NO_CONTEXT) { "eglCreateContext failed: ${EGL14.eglGetError()}" }
        offscreen = EGL14.eglCreatePbufferSurface(display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        makeCurrent(null)
        try {
            GlOperation.reboundAll()
            while (running) events.take()()
        } finally {
            GlOperation.releaseAll()
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(display, offscreen)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglReleaseThread()
        }
    }
}
