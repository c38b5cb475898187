package app.particles

import android.graphics.Canvas
import android.graphics.Paint
import app.util.ScaleType
import app.util.applyAlpha
import app.util.draw
import app.property.PseudoRandom
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.design.SizeValue
import kotlin.math.roundToInt

/**
 * A simple particle system
 *
 * @param images the [List] of the [ImageSource] that are displayed
 * @param spacing the relative half size of each particle
 * @param count the number of particle should be draw
 */
open class ScatterParticles(private val images: List<ImageSource>,
                            private val spacing: Float = 0.04f,
                            private val count: Int = 50) : ParticleRenderer {

    val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    companion object {
        /**
         * Is the particle is free on the screen
         */
        private fun MutableList<TextDesignParticle>.isFree(frame: FloatRect): Boolean = this.all {
            !frame.intersect(it.frame)
        }
    }

    override fun draw(canvas: Canvas,
                      size: SizeValue,
                      relativeInsets: FloatRect,
                      alpha: Int,
                      pseudoRandom: PseudoRandom) {
        // Images are checked up front because nextElement below needs at least one image.
        if (images.isEmpty()) {
            throw RuntimeException("Images are empty!")
        }
        // Layout is done in a fixed 1000x1000 space and scaled to the real size only when drawing.
        val dim = FloatRect.obtain(0f, 0f, 1000f, 1000f)
        // For example, a top inset of 0.05 with aspectRatio 2 moves the edge by 100 units.
        dim.left += (1000 * relativeInsets.left).roundToInt()
        dim.top += (1000 * relativeInsets.top * size.aspectRatio).roundToInt()
        dim.right -= (1000 * relativeInsets.right).roundToInt()
        dim.bottom -= (1000 * relativeInsets.bottom * size.aspectRatio).roundToInt()
        var i = 0

        val particles = mutableListOf<TextDesignParticle>()

        // The loop stops after 1000 attempts, so fewer than count particles may be placed.
        var timeOut = 0
        // Fill the particle list
        while (i < count && timeOut++ < 1000) {
            // With spacing 0.04 and aspectRatio 2, xHalf is 40 and yHalf is 80.
            val xHalf = (1000 * spacing).roundToInt()
            val yHalf = (1000 * spacing * size.aspectRatio).roundToInt()

            // The centre is chosen so the particle stays inside the 1000-unit space. For example,
            // x falls in 40..960.
            val x = pseudoRandom.nextInt(IntRange(xHalf, 1000 - xHalf))
            val y = pseudoRandom.nextInt(IntRange(yHalf, 1000 - yHalf))
            val frame = FloatRect.obtain((x - xHalf).toFloat(), (y - yHalf).toFloat(),
                    (x + xHalf).toFloat(), (y + yHalf).toFloat())

            // A frame is kept only if it doesn't intersect dim or any particle already placed.
            if (!frame.intersect(dim) && particles.isFree(frame)) {
                particles.add(TextDesignParticle(frame))
                i += 1
            }
        }
        applyAlpha(paint, alpha)

        // Draw them on the screen
        canvas.save()
        for (particle in particles) {
            val image = pseudoRandom.nextElement(images)
            // Each particle gets its own random alpha, between 140 and 230.
            paint.alpha = pseudoRandom.nextInt(IntRange(140, 230))
            // This scales from 1000-unit space back to the real size.
            val innerFrame = particle.innerFrame.scale(size.width / 1000, size.height / 1000)
            draw(canvas, image, innerFrame, paint, ScaleType.FIT)
            particle.innerFrame.recycle()
        }
        canvas.restore()
    }
}
