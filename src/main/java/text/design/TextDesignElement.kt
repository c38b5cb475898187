package text.design

import app.model.FontAsset as Font
import geometry.FloatRect

/**
 * As a data class, equality and copy include the private scale.
 */
data class TextDesignElement(
    val text: String,
    val frame: FloatRect,
    val font: Font,
    private var scale: Float = 1f,
    val fixOffset: Boolean = false,
    /** Whether the text is scaled to fill its frame. */
    val scaleToFit: Boolean = false,
    /** The turn of the text about its frame's centre, in degrees clockwise. */
    val rotation: Float = 0f
)
