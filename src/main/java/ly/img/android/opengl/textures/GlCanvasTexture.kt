package ly.img.android.opengl.textures

import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.view.Surface
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * A texture drawn into through an Android [Canvas], from any thread: [lockCanvas] gives the canvas
 * of its surface, [unlockCanvasAndPost] hands the drawing over, and the texture shows it from its
 * next use on the GL thread. It is an external texture (GL_TEXTURE_EXTERNAL_OES), made at once, so
 * make it on the GL thread. A producer such as a video decoder draws on its [producerSurface]
 * instead, and [awaitPicture] then shows the picture that it sent.
 */
class GlCanvasTexture(width: Int = 1, height: Int = 1) : GlTexture() {
    override val textureType: Int
        get() = GLES11Ext.GL_TEXTURE_EXTERNAL_OES

    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var canvas: Canvas? = null

    @Volatile
    private var posted = false

    /** True once a drawing was posted since the texture was made. */
    @Volatile
    var isLoaded = false
        private set

    init {
        resize(width, height)
        textureId
    }

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
        surfaceTexture?.setDefaultBufferSize(width, height)
    }

    /** The canvas to draw the texture's next picture on, or null while there is no surface. */
    fun lockCanvas(): Canvas? = try {
        surface?.lockCanvas(null)?.also { canvas = it }
    } catch (e: IllegalArgumentException) {
        null
    } catch (e: Surface.OutOfResourcesException) {
        null
    }

    fun unlockCanvasAndPost() {
        val canvas = canvas ?: return
        this.canvas = null
        surface?.unlockCanvasAndPost(canvas)
        posted = true
        isLoaded = true
    }

    /** The surface of the texture, for a producer that draws on it itself. */
    val producerSurface: Surface?
        get() = surface

    private val pictures = Semaphore(0)

    /**
     * Waits at most [timeoutMs] for the picture that the producer sent to arrive, and shows the
     * latest one from the texture's next use. False when none arrived in time.
     */
    fun awaitPicture(timeoutMs: Long): Boolean = pictures.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS).also {
        posted = true
        isLoaded = true
    }

    override fun onCreate(id: Int) {
        surfaceTexture = SurfaceTexture(id).also {
            it.setDefaultBufferSize(width, height)
            it.setOnFrameAvailableListener { pictures.release() }
            surface = Surface(it)
        }
    }

    override fun onPrepare() {
        if (posted) {
            posted = false
            surfaceTexture?.updateTexImage()
        }
    }

    private fun dropSurface() {
        surface?.release()
        surfaceTexture?.release()
        surface = null
        surfaceTexture = null
        isLoaded = false
    }

    override fun onRebound() {
        super.onRebound()
        dropSurface()
        textureId
    }

    override fun onRelease() {
        dropSurface()
        super.onRelease()
    }
}
