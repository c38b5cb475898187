package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import app.videoclip.ImageSize
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * An image that paints itself on a canvas (ImageSource.create(Class)): it gives its own [size] and
 * draws at that size.
 */
abstract class CanvasDecoderDrawable(protected val context: Context?) {
    val size: ImageSize by lazy { calculateSize() }

    /** The state of the editor that [context] belongs to, for drawables that show its settings. */
    protected val stateHandler: StateHandler by lazy { StateHandler.getInstance(context!!) }

    /** The editor's assets (fonts...). */
    protected val assets: AssetConfig
        get() = stateHandler[AssetConfig::class.java]

    abstract fun calculateSize(): ImageSize

    abstract fun draw(canvas: Canvas)
}
