package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF

/** A [GlRect] for a layer's sprite, whose texture coordinates can show a part of its texture. */
class GlLayerRect : GlRect() {
    /**
     * Lets the quad show where [rect], mapped by [matrix] when given, lies on a texture that shows
     * [textureRect] of the same coordinates.
     */
    fun setTextureRect(rect: RectF, matrix: Matrix?, textureRect: RectF) =
        setTextureCoordinates(corners(rect, matrix).also { toTextureCoordinates(it, textureRect) })
}
