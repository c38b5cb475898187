package app.particles

import android.graphics.Canvas
import android.graphics.Paint
import app.util.ScaleType
import app.util.applyAlpha
import app.util.draw
import app.property.PseudoRandom
import geometry.FloatRect
import app.resources.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.design.SizeValue

/**
 * Can draw a frame to the templates
 *
 * @param topImage the {@link ImageSource} that should used to draw the top
 * @param rightImage the {@link ImageSource} that should used to draw the right
 * @param bottomImage the {@link ImageSource} that should used to draw the bottom
 * @param leftImage the {@link ImageSource} that should used to draw the left
 * @param topFactor the {@link Float} factor applied to the inset of the top image
 * @param rightFactor the {@link Float} factor applied to the inset of the right image
 * @param bottomFactor the {@link Float} factor applied to the inset of the bottom image
 * @param leftFactor the {@link Float} factor applied to the inset of the left image
 */
class CornerDecoration(private val topImage: ImageSource? = null,
                       private val rightImage: ImageSource? = null,
                       private val bottomImage: ImageSource? = null,
                       private val leftImage: ImageSource? = null,
                       val topFactor: Float = 1f,
                       val rightFactor: Float = 1f,
                       val bottomFactor: Float = 1f,
                       val leftFactor: Float = 1f) : ParticleRenderer {

    /**
     * The paint is created once, without synchronization, and shared by every draw call on this
     * instance.
     */
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy Paint().apply {
            isFilterBitmap = true
            isAntiAlias = true
        }
    }

    override fun draw(canvas: Canvas,
                      size: SizeValue,
                      relativeInsets: FloatRect,
                      alpha: Int,
                      pseudoRandom: PseudoRandom) {
        // All four relative insets are scaled by the width only. For example, width 1000 and
        // insets.left 0.1 give 100.
        val insets = FloatRect.obtain(relativeInsets).scaleSize(size.width)
        val frame = FloatRect.obtain(0f, 0f, size.width, size.height)

        // Alpha is applied once, so all edges drawn below share it.
        applyAlpha(paint, alpha)

        val tempRect = FloatRect.obtain()

        // A null image skips its edge. That edge's factor is then ignored, as with topFactor in
        // the second preset.
        if (topImage != null) {
            // Each edge resets tempRect from the full frame, so an edge's bounds don't depend on
            // the edges before it.
            tempRect.set(frame)

            // The extent is the scaled inset times the edge factor. For example, an inset of 100
            // with factor 0.8 gives 80. Edges are painted in order top, right, bottom, left, so
            // later ones cover earlier ones where they overlap.
            tempRect.setBottom(frame.left + insets.left * topFactor)
            draw(canvas, topImage, tempRect, paint, ScaleType.CENTER)
        }


        if (rightImage != null) {
            tempRect.set(frame)

            tempRect.setRight(frame.top + insets.top * rightFactor)
            draw(canvas, rightImage, tempRect, paint, ScaleType.CENTER)
        }

        if (bottomImage != null) {
            tempRect.set(frame)

            tempRect.setTop(frame.right - insets.right * bottomFactor)
            draw(canvas, bottomImage, tempRect, paint, ScaleType.CENTER)
        }

        if (leftImage != null) {
            tempRect.set(frame)

            tempRect.setLeft(frame.bottom - insets.bottom * leftFactor)
            draw(canvas, leftImage, tempRect, paint, ScaleType.CENTER)
        }

        // Insets and tempRect go back to the pool here and must not be used after this.
        insets.recycle()
        tempRect.recycle()
    }

    companion object {
        /**
         * Each preset pairs its images with per-edge inset factors. Any image slot may be left
         * null.
         */
        val presets = arrayOf(
                CornerDecoration(
                        topImage = ImageSource.create(ImageResources.corner_1_top),
                        rightImage = ImageSource.create(ImageResources.corner_1_right),
                        bottomImage = ImageSource.create(ImageResources.corner_1_right),
                        leftImage = ImageSource.create(ImageResources.corner_1_left)
                        , topFactor = 0.8f, rightFactor = 0.6f, bottomFactor = 0.6f, leftFactor = 0.8f
                ),
                CornerDecoration(
                        rightImage = ImageSource.create(ImageResources.corner_2_top),
                        bottomImage = ImageSource.create(ImageResources.corner_2_top),
                        leftImage = ImageSource.create(ImageResources.corner_2_left)
                        , topFactor = 1f, rightFactor = 0.6f, bottomFactor = 0.6f, leftFactor = 0.6f
                ),
                CornerDecoration(
                        topImage = ImageSource.create(ImageResources.corner_3_left),
                        leftImage = ImageSource.create(ImageResources.corner_3_top)
                        , topFactor = 0.6f, rightFactor = 1f, bottomFactor = 1f, leftFactor = 0.6f
                ),
                CornerDecoration(
                        topImage = ImageSource.create(ImageResources.corner_4_left),
                        rightImage = ImageSource.create(ImageResources.corner_4_top),
                        bottomImage = ImageSource.create(ImageResources.corner_4_top),
                        leftImage = ImageSource.create(ImageResources.corner_4_side)
                        , topFactor = 0.1f, rightFactor = 0.6f, bottomFactor = 0.6f, leftFactor = 0.6f
                )
        )
    }
}
