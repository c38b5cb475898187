package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import app.videoclip.ImageSize

/**
 * An image that paints itself on a canvas (ImageSource.create(Class)): it gives its own [size] and
 * draws at that size.
 */
abstract class CanvasDecoderDrawable(protected val context: Context?) {
    val size: ImageSize by lazy { calculateSize() }

    abstract fun calculateSize(): ImageSize

    abstract fun draw(canvas: Canvas)
}
