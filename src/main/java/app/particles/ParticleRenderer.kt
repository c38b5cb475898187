package app.particles

import android.graphics.Canvas
import app.property.PseudoRandom
import geometry.FloatRect
import text.design.SizeValue

/**
 * Interface in order to draw a particle decoration
 */
interface ParticleRenderer {

    /**
     * The renderer decides how to use insets and alpha. It draws using the random values from
     * pseudoRandom.
     */
    fun draw(canvas: Canvas,
             size: SizeValue,
             relativeInsets: FloatRect,
             alpha: Int,
             pseudoRandom: PseudoRandom)
}
