/*
 * Layer drawn onto a Canvas; EditorView.onDraw calls draw only when isDrawable returns true.
 */
package ly.img.android.pesdk.backend.views

import android.graphics.Canvas

interface CanvasLayer {
    fun isDrawable(): Boolean
    fun draw(canvas: Canvas)
}
