package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.CountDownLatch

/**
 * A view that draws with OpenGL ES on the GL thread of the editor's views
 * ([ThreadUtils.getGlThread]), which it holds while it is attached. Once the host gives it a
 * surface, each frame that is asked for ([requestRedrawLater]) runs [onDrawFrame] on that thread,
 * at most [setFrameRate] times a second, and shows it. Over the surface the view draws on its
 * canvas, as any view does.
 */
abstract class AbstractGlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    /** A value of the view made on the GL thread when first read, and made again after the GL context was lost. */
    class ViewPropertyDelegate<T>(initializer: () -> T) : GlOperation.SetupInit<T>(initializer)

    /** Whether a frame asks for the next one as soon as it is drawn. */
    open val isContinuousRedraw: Boolean
        get() = false

    /** Whether frames are drawn offscreen while the view has no surface. */
    protected open val rendersOffscreen: Boolean
        get() = false

    private var glThread: GlThread? = null

    @Volatile
    private var surface: EGLSurface? = null

    @Volatile
    private var frameQueued = false
    private var frameTime = 0L

    @Volatile
    private var frameInterval = 0L

    /** True while the view has a surface to draw on. */
    val isRenderActive: Boolean
        get() = surface != null

    init {
        holder.addCallback(this)
        setWillNotDraw(false)
    }

    abstract fun onDrawFrame()

    /** Draws at most [framesPerSecond] frames a second; 0 for no limit. */
    fun setFrameRate(framesPerSecond: Float) {
        frameInterval = if (framesPerSecond > 0) (1_000_000_000 / framesPerSecond).toLong() else 0
    }

    /** Asks for a frame: [onDrawFrame] runs once on the GL thread, however often this is called until then. */
    fun requestRedrawLater() {
        val thread = glThread ?: return
        if (!frameQueued) {
            frameQueued = true
            thread.queueEvent(::drawFrame)
        }
    }

    private fun drawFrame() {
        frameQueued = false
        val thread = glThread ?: return
        val surface = surface
        if (surface == null && !rendersOffscreen) return
        val wait = frameTime + frameInterval - System.nanoTime()
        if (wait > 0) Thread.sleep(wait / 1_000_000, (wait % 1_000_000).toInt())
        frameTime = System.nanoTime()
        thread.makeCurrent(surface)
        GLES20.glViewport(0, 0, width, height)
        onDrawFrame()
        if (surface != null) thread.swapBuffers(surface)
        if (isContinuousRedraw) requestRedrawLater()
    }

    /** The editor resumed: the view draws again. */
    open fun onEditorResume() = requestRedrawLater()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        glThread = ThreadUtils.acquireGlThread()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseSurface()
        glThread = null
        ThreadUtils.releaseGlThread()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {}

    /** The surface is there (or has a new size): it is made the view's, and a frame is drawn on it. */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val thread = glThread ?: return
        // The frame is asked for once the surface is there: a frame queued before it would draw on none.
        thread.queueEvent {
            if (surface == null) surface = thread.createWindowSurface(holder)
            requestRedrawLater()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) = releaseSurface()

    /** Destroys the view's surface on the GL thread, and waits for it. */
    private fun releaseSurface() {
        val thread = glThread?.takeIf { it.isAlive } ?: return
        val done = CountDownLatch(1)
        thread.queueEvent {
            surface?.let { thread.destroySurface(it) }
            surface = null
            done.countDown()
        }
        done.await()
    }
}
