package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.videoclip.ImageSize
import geometry.FloatRect
import geometry.RelativeRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.model.state.UiConfigAspect

/**
 * How the image is turned and cropped: a horizontal flip and a rotation about its centre, and the
 * crop as fractions of the turned image, so that it holds for a source of any size.
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private var relativeCropRect: RelativeRect by ValueProperty(
        RelativeRect(0.0, 0.0, 1.0, 1.0, 1.0), RelativeRect::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.CROP_RECT"), null, null, null, null
    ) { notifyChanged("TransformSettings.STATE_REVERTED") }

    /** Degrees, clockwise. */
    var rotation: Float by ValueProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.ROTATION"), null, null, null, null, null
    )

    var isHorizontalFlipped: Boolean by ValueProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.HORIZONTAL_FLIP"), null, null, null, null, null
    )

    /** The size that an export is scaled to; while it is not set, the export has the crop's size. */
    var targetSize: ImageSize = ImageSize.EMPTY

    /** The source image's pixels (from the load state). */
    private val imageRect = Rect(0, 0, 1, 1)

    fun onLoadStateChanged(loadState: LoadState) {
        val size = loadState.imageSize
        if (!size.isEmpty) imageRect.set(0, 0, size.width, size.height)
    }

    /** From the image's pixels to the turned image's: the flip, then the rotation, about the centre. */
    fun getTransformation(): TransformMatrix = TransformMatrix.obtain().apply {
        reset()
        if (isHorizontalFlipped) postScale(-1f, 1f, imageRect.exactCenterX(), imageRect.exactCenterY())
        postRotate(rotation, imageRect.exactCenterX(), imageRect.exactCenterY())
    }

    /** The crop in the turned image's pixels, written into [rect]. */
    fun getCropRect(rect: FloatRect): FloatRect {
        getTransformation().apply { mapRect(rect, RectF(imageRect)) }.recycle()
        val x = rect.left
        val y = rect.top
        val width = rect.width()
        val height = rect.height()
        val crop = relativeCropRect
        rect.set(
            x + (crop.getLeft() * width).toFloat(), y + (crop.getTop() * height).toFloat(),
            x + (crop.getRight() * width).toFloat(), y + (crop.getBottom() * height).toFloat()
        )
        return rect
    }

    fun obtainCropRect(): FloatRect = getCropRect(FloatRect.obtain())

    /** The crop in the turned image's pixels (the area that an export writes), written into [rect]. */
    fun transformRect(rect: FloatRect): FloatRect = getCropRect(rect)

    /** Whether the crop keeps none of the aspects that the transform tool offers (UiConfigAspect). */
    fun hasUnmatchedCrop(): Boolean {
        val crop = obtainCropRect()
        val cropRatio = crop.width() / crop.height()
        crop.recycle()
        val imageRatio = imageRect.width().toFloat() / imageRect.height()
        return getSettings(UiConfigAspect::class.java).aspects.none { it.matches(cropRatio, imageRatio) }
    }

    /** The crop mapped by [matrix], written into [rect]. */
    fun transformRect(rect: FloatRect, matrix: TransformMatrix): FloatRect = getCropRect(rect).also { matrix.mapRect(it) }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)

            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
        }
    }
}
