package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.model.CropAsset
import app.videoclip.ImageSize
import geometry.FloatRect
import geometry.RelativeRect
import geometry.TransformMatrix
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import editor.layer.CropOverlayLayer
import ly.img.android.pesdk.ui.model.state.UiConfigAspect

/**
 * How the image is turned and cropped: a horizontal flip and a rotation about its centre, and the
 * crop as fractions of the turned image, so that it holds for a source of any size. Its layer is
 * the crop overlay, in the layer list while the transform tool is open.
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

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

    /** The crop's aspect and mask, set with [cropToAspect]. */
    var aspect: CropAsset by ValueProperty(
        CropAsset.DEFAULT, CropAsset::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.ASPECT"), null, null, null, null, null
    )
        private set

    val cropAssetCopy: CropAsset
        get() = aspect

    /** True while the crop overlay moves the crop, until its fit is applied ([onCropApplied]). */
    var cropChanged = false
        private set

    /** Whether the crop keeps a fixed aspect. */
    fun hasFixedAspect() = !aspect.isFree

    /** The fixed aspect's width over height. */
    val aspectRatio: Float
        get() = aspect.aspect.toFloat()

    /**
     * Crops to [asset]'s aspect (null: the image's own), the largest centred crop of the turned
     * image, and exports at the asset's fixed size if it gives one.
     */
    fun cropToAspect(asset: CropAsset?) {
        val turned = obtainTurnedImageRect()
        aspect = asset ?: CropAsset("imgly_crop_original", imageRect.width(), imageRect.height())
        targetSize = aspect.targetSize
        if (!aspect.isFree) {
            val ratio = aspectRatio
            val width = minOf(turned.width(), turned.height() * ratio)
            val height = width / ratio
            val crop = FloatRect.obtain(0f, 0f, width, height).setCenter(turned.centerX(), turned.centerY())
            placeCropRect(crop)
            crop.recycle()
        }
        turned.recycle()
    }

    /** Turns the image and its crop a quarter clockwise; a fixed aspect turns with them (16:9 to 9:16). */
    fun rotateClockwise() {
        val crop = relativeCropRect
        relativeCropRect = RelativeRect(1 - crop.getBottom(), crop.getLeft(), 1 - crop.getTop(), crop.getRight(), 1.0)
        if (!aspect.isFree) aspect = aspect.turned()
        targetSize = aspect.targetSize
        rotation = (rotation + 90f) % 360f
    }

    /** Mirrors the image and its crop horizontally, as they are shown. */
    fun flipHorizontally() {
        val crop = relativeCropRect
        relativeCropRect = RelativeRect(1 - crop.getRight(), crop.getTop(), 1 - crop.getLeft(), crop.getBottom(), 1.0)
        // The flip acts on the image before the rotation: on a quarter-turned image it is a vertical one.
        if (rotation % 180f != 0f) rotation = (rotation + 180f) % 360f
        isHorizontalFlipped = !isHorizontalFlipped
    }

    /** Sets the crop that the crop overlay moves, in the turned image's pixels ([cropChanged]). */
    fun setCropRect(rect: FloatRect) {
        placeCropRect(rect)
        cropChanged = true
    }

    /** Sets the crop, in the turned image's pixels; it is kept inside the image. */
    private fun placeCropRect(rect: FloatRect) {
        val turned = obtainTurnedImageRect()
        val width = turned.width().toDouble()
        val height = turned.height().toDouble()
        relativeCropRect = RelativeRect(
            ((rect.left - turned.left) / width).coerceIn(0.0, 1.0), ((rect.top - turned.top) / height).coerceIn(0.0, 1.0),
            ((rect.right - turned.left) / width).coerceIn(0.0, 1.0), ((rect.bottom - turned.top) / height).coerceIn(0.0, 1.0), 1.0
        )
        turned.recycle()
    }

    /** Sets the crop from [rect], given as [matrix] maps the image's pixels (the canvas transformation). */
    fun setCropRect(matrix: TransformMatrix, rect: FloatRect) {
        val inverted = matrix.inverted()
        val turn = getTransformation()
        val crop = FloatRect.obtain(rect).transformBy(inverted).transformBy(turn)
        setCropRect(crop)
        crop.recycle()
        turn.recycle()
        inverted.recycle()
    }

    fun onCropApplied() {
        cropChanged = false
    }

    private fun obtainTurnedImageRect(): FloatRect = FloatRect.obtain().also { rect ->
        getTransformation().apply { mapRect(rect, RectF(imageRect)) }.recycle()
    }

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
        postRotate(this@TransformSettings.rotation, imageRect.exactCenterX(), imageRect.exactCenterY())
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

    /** The crop mapped by [matrix], which maps the image's pixels as the canvas transformation does, written into [rect]. */
    fun transformRect(rect: FloatRect, matrix: TransformMatrix): FloatRect = getCropRect(rect).also { crop ->
        val turn = getTransformation()
        turn.inverted().apply { postConcat(matrix); mapRect(crop) }.recycle()
        turn.recycle()
    }

    override fun createLayer() = CropOverlayLayer(settingsList)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)

            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
        }
    }
}
