/*
 * Base for touchable frame elements. Subclasses supply distanceTo, which is mapped through the
 * inverse matrix and compared against the density-scaled touchRadius; a disabled handle reports
 * Float.MAX_VALUE and so is never touched.
 */
package app.render

import ly.img.android.pesdk.utils.TransformedVector

abstract class Handle : Transformable() {

    companion object {
        @JvmField
        var touchRadius = 20f
    }

    private var index = -1
    private var enabled = false

    open fun isTouched(vectorPos: TransformedVector): Boolean {
        return enabled && isWithinTouchRadius(vectorPos)
    }

    fun getIndex(): Int {
        return index
    }

    open fun getDistance(vectorPos: TransformedVector): Float {
        if (!enabled) return Float.MAX_VALUE
        return getInverseMatrix().mapRadius(distanceTo(vectorPos))
    }

    open fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean {
        // With touchRadius 20 at density 3, a distance up to 60 counts as a touch.
        return touchRadius * getDensity() >= getDistance(vectorPos)
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    abstract fun distanceTo(vectorPos: TransformedVector): Float
}
