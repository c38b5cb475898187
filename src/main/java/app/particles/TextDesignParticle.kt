package app.particles

import geometry.FloatRect

/**
 * Represents a particle in the particle system
 *
 * @param frame the [FloatRect] frame area of the particle
 */
data class TextDesignParticle(val frame: FloatRect) {
    /**
     * Returns the frame size of the image to actually paint
     */
    val innerFrame: FloatRect
        get() {
            // Inset on every side is 10% of the height. For example, a frame 80 tall gets 8 per
            // side, which leaves 64.
            val spacing = frame.height * 0.1f
            // Every read returns a newly obtained rect.
            return FloatRect.obtain(this.frame).apply {
                left += spacing
                top += spacing
                right -= spacing
                bottom -= spacing
            }
        }
}
