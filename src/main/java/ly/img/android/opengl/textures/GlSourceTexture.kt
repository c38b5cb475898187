package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.RectF
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.min

/**
 * An image source at its full size, decoded into tiles of at most [TILE_SIZE] pixels a side, so
 * that an image larger than one GL texture is drawn whole. The decoding runs on the worker thread
 * unless asked to run at once; the change listener is told when it is done.
 */
class GlSourceTexture : GlOperation() {
    private class Tile(val rect: RectF, val texture: GlImageTexture)

    private var source: ImageSource? = null

    @Volatile
    private var tiles: List<Tile>? = null
    private var listener: (() -> Unit)? = null
    private val shape by lazy { GlRect() }
    private val program by lazy { GlProgram() }

    /** True once the source is decoded into its tiles. */
    val isTiled: Boolean
        get() = tiles != null

    fun setChangeListener(listener: () -> Unit) {
        this.listener = listener
    }

    /** Decodes [source], at once when [immediately] is set, else on the worker thread. */
    fun setSource(source: ImageSource, immediately: Boolean) {
        if (source == this.source) return
        this.source = source
        tiles = null
        if (immediately) {
            decode(source)
        } else {
            object : ThreadUtils.WorkerRunnable("GlSourceTexture") {
                override fun run() = decode(source)
            }.execute()
        }
    }

    private fun decode(source: ImageSource) {
        val size = source.size
        val bitmap = source.getBitmap(size.width, size.height) ?: return
        val decoded = (0 until bitmap.height step TILE_SIZE).flatMap { y ->
            (0 until bitmap.width step TILE_SIZE).map { x ->
                val width = min(TILE_SIZE, bitmap.width - x)
                val height = min(TILE_SIZE, bitmap.height - y)
                Tile(
                    RectF(x.toFloat(), y.toFloat(), (x + width).toFloat(), (y + height).toFloat()),
                    GlImageTexture.LINEAR().apply { setBitmapLater(Bitmap.createBitmap(bitmap, x, y, width, height)) }
                )
            }
        }
        if (source == this.source) {
            tiles = decoded
            listener?.invoke()
        }
    }

    /**
     * Draws [region] of the image (in its pixels) over the whole [target], of the size it has. A
     * [final] render waits for the decoding. Returns false while there is nothing to draw yet.
     */
    fun render(region: RectF, target: GlFrameBufferTexture, final: Boolean): Boolean {
        if (tiles == null && final) source?.let { decode(it) }
        val tiles = tiles
        target.begin(true)
        tiles?.forEach {
            if (RectF.intersects(it.rect, region)) {
                shape.setBounds(it.rect, null, region)
                shape.begin(program)
                program.setTexture(it.texture)
                shape.draw()
                shape.end()
            }
        }
        target.end()
        return tiles != null
    }

    /** The tiles' textures went with the old context: the source is decoded again. */
    override fun onRebound() {
        val source = source ?: return
        this.source = null
        setSource(source, false)
    }

    companion object {
        const val TILE_SIZE = 2048
    }
}
