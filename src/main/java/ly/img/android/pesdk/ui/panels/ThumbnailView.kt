/*
 * Draws the preview texture held by RoxLoadOperation onto a full-rect shape in a GL view, clearing
 * to opaque black first. When no preview texture exists, only the black clear shows. While
 * rendering is active, each frame asks for another, so the view keeps redrawing.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.AbstractGlView
import ly.img.android.pesdk.backend.views.abstracts.AbstractGlView.ViewPropertyDelegate
import ly.img.android.opengl.programs.GlProgram

open class ThumbnailView(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : AbstractGlView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val shape by ViewPropertyDelegate { GlRect(GlRectConstants.FULL_RECT, true) }
    private val shapeDrawProgram by ViewPropertyDelegate { GlProgram() }

     override val isContinuousRedraw: Boolean get() = true

    override fun onDrawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // When the preview texture is null, the frame stays plain black.
        RoxLoadOperation.previewTexture?.let {

            shapeDrawProgram.setTextureType(it.textureType)
            shape.begin(shapeDrawProgram)
            shapeDrawProgram.setTexture(it)

            shape.draw()
            shape.end()
        }


        // post runs the redraw request on the UI thread after this frame, not inside the draw
        // call.
        if  (isRenderActive) {
            post {
                requestRedrawLater()
            }
        }
    }
}
