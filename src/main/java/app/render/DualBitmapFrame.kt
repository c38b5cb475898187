/*
 * Extends the corner frame with two bitmap thumbs, one centred above the top edge and one below
 * the bottom, both reporting the same handle index. setScaleRatio stores the dimensions that
 * updateSize later uses for the offset, and setVisible toggles whether the thumbs draw and accept
 * touches.
 */
package app.render

import app.util.maxFloat
import kotlin.math.max

class DualBitmapFrame(resId: Int) : EdgeFrame() {

    companion object Companion {
        @JvmField
        var defaultSize = 28f
        val handleIndex = nextId()
    }

    private val thumbs: List<BitmapHandle> = List(2) {
        BitmapHandle(BitmapHandle.Anchor.CENTER, resId).apply {
            // the width belongs to the frame itself, not to the thumb
            this@DualBitmapFrame.setScaleX(defaultSize * getDensity())
            setEnabled(this@DualBitmapFrame.isVisible())
            setDrawEnabled(this@DualBitmapFrame.isVisible())
        }
    }.addAllTo(getChildren())

    private var visible = false


    private var ratio = 0.1f
    private var width = 0f
    private var height = 0f

    init {
        margin += defaultSize * getDensity()

        thumbs[0].setIndex(handleIndex)
        thumbs[1].setIndex(handleIndex)
    }

    override fun setScaleRatio(width: Float, height: Float) {
        this.width = width
        this.height = height
        super.setScaleRatio(width, height)
    }

    override fun updateSize(width: Float, height: Float) {
        super.updateSize(width, height)

        // The offset is the larger stored dimension times ratio, but at least margin: stored 400
        // by 300 with ratio 0.1 gives 40, and with margin 56 (28 at density 2) the thumbs sit 56
        // outside the edges.
        val size = maxFloat((max(this.width, this.height) * ratio), margin)
        val centerX = width / 2f

        val upperThumb = thumbs[0]
        upperThumb.setPosition(centerX, 0f - size)

        val lowerThumb = thumbs[1]
        lowerThumb.setPosition(centerX, height + size)
        // Rotates the lower thumb half a turn relative to the upper one.
        lowerThumb.setRotation(180f)
    }

    fun isVisible(): Boolean {
        return visible
    }

    fun setVisible(visible: Boolean) {

        if (this.visible != visible) {
            thumbs.forEach {
                it.setDrawEnabled(visible)
                it.setEnabled(visible)
            }
        }

        this.visible = visible
    }

    /**
     * Fraction of the larger stored dimension by which the thumbs are moved outward
     */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
    }
}
