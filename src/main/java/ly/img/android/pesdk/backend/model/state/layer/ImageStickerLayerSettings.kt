/*
 * Holds the editable state of one image sticker layer: where it sits (normalized x and y, size,
 * rotation, mirroring), which sticker or sticker-group variant it shows, how it is tinted and
 * color-adjusted, and whether its background is removed. Most fields are ValueProperty delegates,
 * and most setters write one and then call `$triggerStatusChanged` with an event name so listeners
 * can react. Every color-related setter ends in updateColorMatrix, which rebuilds the single
 * shared ColorMatrix from scratch. Source changes go through setStickerConfig, which applies them
 * later on a worker thread under stickerConfigLock. createRenderer resolves the current config
 * into its group first and then builds the renderer that reads these settings.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.MathUtils

import layer.StickerLayer

import segmentation.SegmentationBridge
import segmentation.Tristate

import app.model.Sticker
import app.model.StickerGroup

import ly.img.android.pesdk.R

open class ImageStickerLayerSettings : SpriteLayerSettings {

    @Keep
    constructor(stickerConfig: Sticker) {
        stickerConfigValue = stickerConfig
        // The variant count that hasVariants and nextVariant work against. It is updated together
        // with the config in setStickerConfig.
        variantCount = stickerConfig.getVariantCount()
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // The parcel path does not go through the color setters, so the matrix is derived here
        // from the tint, ink and adjustment fields. variantCount keeps its default of 1 on this
        // path until setStickerConfig runs.
        updateColorMatrix()
    }

    /**
     * Returned by tintMode. SOLID means tintColorValue is set, COLORIZED means only inkColorValue
     * is set, and NONE means neither is.
     */
    enum class TintMode(val id: String) {
        NONE("none"),
        SOLID("solid"),
        COLORIZED("colorized")
    }

    /**
     * Optional extra stages in updateColorMatrix: the first is applied before saturation and the
     * second after opacity. Null skips the stage.
     */
    private var preAdjustmentMatrix: ColorMatrix? = null
    private var postAdjustmentMatrix: ColorMatrix? = null

    private var stickerRotationValue: Float by ValueProperty(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var normalizedX: Double by ValueProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var normalizedY: Double by ValueProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * This is the raw size. stickerSize clamps it, while stickerWidth and stickerHeight use it
     * unclamped.
     */
    private var stickerSizeValue: Double by ValueProperty(0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var horizontalMirrored: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    open var stickerConfigValue: Sticker? by ValueProperty<Sticker?>(null, Sticker::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null)
    private val colorMatrixValue: ColorMatrix by ValueProperty(ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var tintColorValue: Int by ValueProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var inkColorValue: Int by ValueProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var contrastValue: Float by ValueProperty(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var brightnessValue: Float by ValueProperty(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var saturationValue: Float by ValueProperty(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var opacityValue: Float by ValueProperty(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Set to true only by updateTransform; nothing in this class resets it.
     */
    private var hasInitialPosition: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null)
    /**
     * Width divided by height. stickerWidth and stickerHeight use it to split stickerSizeValue
     * between the two sides.
     */
    var serializeAspect: Double by ValueProperty(1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    /**
     * The index into the StickerGroup held in stickerConfigValue. nextVariant and setStickerConfig
     * keep it below variantCount.
     */
    private var variant: Int by ValueProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var variantCount = 1
    var isRemoveBackground: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"), null, null, null, null, null)
    /**
     * Stays UNKNOWN until onAttached asks the segmentation module or processBitmap refuses a
     * bitmap.
     */
    private var backgroundRemovalSupportValue = Tristate.UNKNOWN
    private val stickerConfigLock = ReentrantLock()
    /**
     * Lazy, so the bridge is only created on first use in onAttached or removeBackground.
     */
    private val segmentation by lazy { SegmentationBridge() }
    /**
     * Written by the segmentation callback and by the setStickerConfig worker, and read in
     * removeBackground, so each side sees the latest reference.
     */
    @Volatile
    private var stickerWithoutBackground: Bitmap? = null

    /** Whether the segmentation module is there, told once the layer joins the settings. */
    override fun onAttached() {
        super.onAttached()
        // Goes through the backgroundRemovalSupport setter, so either BG_REMOVAL_SUPPORTED or
        // BG_REMOVAL_UNSUPPORTED fires.
        backgroundRemovalSupport = if (segmentation.isSupported) Tristate.YES else Tristate.NO
    }

    /**
     * The sticker without its background, as the segmentation module hands it back; the module is
     * asked for [sticker] once, and [sticker] stands until it answered.
     */
    @Synchronized
    fun removeBackground(sticker: Bitmap): Bitmap {
        stickerWithoutBackground?.let { return it }
        // The callback is registered again on every call that finds no cached bitmap. The
        // COLOR_FILTER event tells listeners that a background-free bitmap now exists.
        segmentation.setOnSegmentationDone { bitmap, _ ->
            stickerWithoutBackground = bitmap
            `$triggerStatusChanged`("ImageStickerLayerSettings.COLOR_FILTER")
        }
        // A false return from processBitmap marks the module as unusable, which fires
        // BG_REMOVAL_UNSUPPORTED through the setter.
        if (!segmentation.processBitmap(false) { sticker }) backgroundRemovalSupport = Tristate.NO
        // If the callback already ran inside processBitmap, its result comes back right away;
        // otherwise the caller gets the unchanged input for now.
        return stickerWithoutBackground ?: sticker
    }

    /** Whether the layer is the selected one of the layer list; unselecting it selects none. */
    var isSelected: Boolean
        get() = getSettings(LayerListSettings::class.java).selectedLayer === this
        set(selected) {
            val layerList = getSettings(LayerListSettings::class.java)
            // Unselecting clears the selection only while this layer holds it, so another layer's
            // selection is left untouched.
            if (selected) layerList.selectLayer(this) else if (layerList.selectedLayer === this) layerList.selectLayer(null)
        }

    fun hasVariants(): Boolean {
        return variantCount > 1
    }

    open val isHorizontalMirrored: Boolean
        get() = horizontalMirrored

    fun nextVariant() {
        // Wraps around: with 3 variants, variant 2 becomes 0. CONFIG fires so the shown sticker
        // can be looked up again.
        variant = (variant + 1) % variantCount
        `$triggerStatusChanged`("ImageStickerLayerSettings.CONFIG")
    }

    /**
     * Fires CONFIG without changing any state.
     */
    fun markConfigChanged() {
        `$triggerStatusChanged`("ImageStickerLayerSettings.CONFIG")
    }

    var backgroundRemovalSupport: Tristate
        get() = backgroundRemovalSupportValue
        set(value) {
        // UNKNOWN stores the value but fires no event.
        backgroundRemovalSupportValue = value

        if (value == Tristate.YES) {
            `$triggerStatusChanged`("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
        } else if (value == Tristate.NO) {
            `$triggerStatusChanged`("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")
        }
    }

    fun setBrightness(brightness: Float) {
        brightnessValue = brightness
        // Every adjustment setter rebuilds the whole matrix, which also fires COLOR_FILTER.
        updateColorMatrix()
    }

    fun setContrast(contrast: Float) {
        contrastValue = contrast
        updateColorMatrix()
    }

    open fun flipHorizontal(): ImageStickerLayerSettings {
        // Reads the open isHorizontalMirrored, so an override of that getter decides the value
        // that gets toggled.
        horizontalMirrored = !isHorizontalMirrored
        `$triggerStatusChanged`("ImageStickerLayerSettings.FLIP_HORIZONTAL")
        `$triggerStatusChanged`("ImageStickerLayerSettings.PLACEMENT_INVALID")
        return this
    }

    open fun flipVertical(): ImageStickerLayerSettings {
        // Turning by 180 degrees and then mirroring horizontally gives a vertical flip. For
        // example, 90 becomes 270, and 270 becomes 450 % 360 = 90.
        stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !isHorizontalMirrored
        `$triggerStatusChanged`("ImageStickerLayerSettings.FLIP_VERTICAL")
        `$triggerStatusChanged`("ImageStickerLayerSettings.PLACEMENT_INVALID")
        return this
    }

    val brightness: Float
        get() = brightnessValue

    fun setOpacity(opacity: Float) {
        opacityValue = opacity
        updateColorMatrix()
    }

    open val colorMatrix: ColorMatrix
        get() = colorMatrixValue

    /**
     * Sets all four placement values before any event fires, so listeners never see a half-updated
     * transform.
     */
    open fun updateTransform(x: Double, y: Double, rotation: Float, size: Double): ImageStickerLayerSettings {
        normalizedX = x
        normalizedY = y
        stickerSizeValue = size
        stickerRotationValue = rotation
        hasInitialPosition = true

        `$triggerStatusChanged`("ImageStickerLayerSettings.POSITION")
        `$triggerStatusChanged`("ImageStickerLayerSettings.PLACEMENT_INVALID")

        return this
    }

    protected final override fun isLayerAvailable(): Boolean {
        return isFeatureEnabled(ly.img.android.Event.STICKER)
    }

    fun setSaturation(saturation: Float) {
        saturationValue = saturation
        updateColorMatrix()
    }

    val contrast: Float
        get() = contrastValue

    var inkColor: Int
        get() = inkColorValue
        set(color) {
        // Clears the tint color, so after this setter at most one of the two colors is nonzero and
        // tintMode reports COLORIZED.
        inkColorValue = color
        tintColorValue = 0
        `$triggerStatusChanged`("ImageStickerLayerSettings.COLORIZE_COLOR")
        `$triggerStatusChanged`("ImageStickerLayerSettings.COLORIZE_COLOR")
        updateColorMatrix()
    }

    open fun setStickerConfig(rawValue: Sticker) {
        // The change is applied later on a worker, so the getters still return the old config
        // right after this call returns.
        object : ThreadUtils.WorkerRunnable("Set_Sticker_Source" + System.identityHashCode(null)) {
            override fun run() {
                val settings = this@ImageStickerLayerSettings
                // The lock serialises source changes that run on the background task, so the
                // config, variant count and variant are updated together.
                settings.stickerConfigLock.withLock {
                    // resolveStickerGroup may already set variant to the index of the matching
                    // group item before the modulo below.
                    val newSticker = settings.resolveStickerGroup(rawValue)
                    settings.stickerConfigValue = newSticker
                    // The cached background-free bitmap belongs to the old sticker, so it is
                    // dropped here.
                    settings.stickerWithoutBackground = null
                    settings.variantCount = newSticker.getVariantCount()
                    // Keeps variant in range for the new source: variant 4 with 3 variants becomes
                    // 1.
                    settings.variant = settings.variant % newSticker.getVariantCount()

                    settings.`$triggerStatusChanged`("ImageStickerLayerSettings.CONFIG")
                }
            }
        }.execute()
    }

    override fun createRenderer(): Layer {
        // resolveStickerGroup sets variant right away on the calling thread, but the group itself
        // is only stored later through the asynchronous setStickerConfig.
        val stickerConfig = resolveStickerGroup(currentStickerConfig)
        if (stickerConfig != currentStickerConfig) {
            setStickerConfig(stickerConfig)
        }
        // If the animated layer class is missing, this falls back to StickerLayer. Other
        // reflection exceptions are not caught and reach the caller.
        if (product == ly.img.android.Product.VESDK) {
            try {
                // The animated layer is only used when its class is available.
                return Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                    .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                    .newInstance(settingsList, this) as Layer
            } catch (ignore: ClassNotFoundException) {
            }
        }

        return StickerLayer(settingsList, this)
    }

    open var stickerRotation: Float
        get() = stickerRotationValue
        set(rotation) {
        // Unlike flipVertical, the rotation is stored as given, with no modulo 360.
        stickerRotationValue = rotation
        `$triggerStatusChanged`("ImageStickerLayerSettings.POSITION")
        `$triggerStatusChanged`("ImageStickerLayerSettings.PLACEMENT_INVALID")
    }

    var tintColor: Int
        get() = tintColorValue
        set(color) {
        // Clears the ink color, so tintMode reports SOLID afterwards.
        tintColorValue = color
        inkColorValue = 0
        `$triggerStatusChanged`("ImageStickerLayerSettings.SOLID_COLOR")
        `$triggerStatusChanged`("ImageStickerLayerSettings.SOLID_COLOR")
        updateColorMatrix()
    }

    override fun clone(): Any {
        return super.clone()
    }

    val opacity: Float
        get() = opacityValue

    fun toggleRemoveBackground() {
        // Dropping the cache makes the next removeBackground call ask the segmentation module
        // again.
        stickerWithoutBackground = null
        isRemoveBackground = !isRemoveBackground
    }

    val stickerHeight: Double get() {
        // A tall sticker (aspect below 1) uses the size as its height. Otherwise the height is
        // divided down: with aspect 2 and size 0.75 it is 0.375.
        return if (serializeAspect < 1.0) {
            stickerSizeValue
        } else {
            stickerSizeValue / serializeAspect
        }
    }

    // Rebuilds the color matrix from the solid or colorize color and the color adjustments.
    protected fun updateColorMatrix() {
        // Starts again from the identity matrix. Each postConcat places its stage after the ones
        // before it, so the order of the steps below is the order in which they affect a pixel.
        colorMatrixValue.reset()

        // A nonzero tint wins over the ink color. A tint of 0 (fully transparent black) counts as
        // no tint.
        if (tintColorValue != 0) {
            val r = Color.red(tintColorValue).toFloat()
            val g = Color.green(tintColorValue).toFloat()
            val b = Color.blue(tintColorValue).toFloat()
            val a = Color.alpha(tintColorValue) / 255f

            // The RGB columns are zero and the offsets hold the 0..255 channels, so every pixel
            // takes the tint color while its alpha is scaled. For example, 0x80FF0000 makes every
            // pixel pure red at about 0.50 of its alpha.
            val matrixTintColorAndAlpha = floatArrayOf(
                0f, 0f, 0f, 0f, r,
                0f, 0f, 0f, 0f, g,
                0f, 0f, 0f, 0f, b,
                0f, 0f, 0f, a, 0f
            )

            val tintMatrix = ColorMatrix()
            tintMatrix.setSaturation(0f) // Grayscale before applying the solid color
            tintMatrix.postConcat(ColorMatrix(matrixTintColorAndAlpha))
            colorMatrixValue.postConcat(tintMatrix)
        } else if (inkColorValue != 0) {
            val identityMatrix = ColorMatrix()
            val colorMatrixFill = floatArrayOf(
                Color.red(inkColorValue) / 255f, 0f, 0f, 0f, 0f,
                0f, Color.green(inkColorValue) / 255f, 0f, 0f, 0f,
                0f, 0f, Color.blue(inkColorValue) / 255f, 0f, 0f,
                0f, 0f, 0f, Color.alpha(inkColorValue) / 255f, 0f
            )
            colorMatrixValue.setSaturation(0f)
            colorMatrixValue.postConcat(ColorMatrix(colorMatrixFill))
            colorMatrixValue.postConcat(identityMatrix)
        }

        // Adjustments follow the tint stage in a fixed order: pre matrix, saturation, contrast,
        // brightness, opacity, post matrix. Reordering them changes the result.
        if (preAdjustmentMatrix != null) {
            colorMatrixValue.postConcat(preAdjustmentMatrix)
        }
        colorMatrixValue.postConcat(ColorMatrixUtils.saturationMatrix(saturationValue))

        colorMatrixValue.postConcat(ColorMatrixUtils.contrastMatrix(contrastValue))

        colorMatrixValue.postConcat(ColorMatrixUtils.brightnessMatrix(brightnessValue))

        colorMatrixValue.postConcat(ColorMatrixUtils.opacityMatrix(opacityValue))

        if (postAdjustmentMatrix != null) {
            colorMatrixValue.postConcat(postAdjustmentMatrix)
        }

        `$triggerStatusChanged`("ImageStickerLayerSettings.COLOR_FILTER")
    }

    val stickerWidth: Double get() {
        // The mirror of stickerHeight: with aspect 0.5 and size 0.75 the width is 0.375, while aspect 1 or
        // above leaves it at 0.75.
        return if (serializeAspect < 1.0) {
            stickerSizeValue * serializeAspect
        } else {
            stickerSizeValue
        }
    }

    val saturation: Float
        get() = saturationValue

    override fun getLayerPriority(): Int {
        return 4
    }

    open val currentStickerConfig: Sticker get() {
        // For a group, this is the item at variant; for a plain sticker, the stored config itself.
        // The !! throws when no config has been set.
        return (stickerConfigValue as? StickerGroup)?.getItem(variant)
            ?: stickerConfigValue!!
    }

    val stickerSize: Double get() {
        // Clamps to the shared bounds: with the defaults, a raw size of 3.0 gives 2.5 and 0.01
        // gives 0.05.
        return MathUtils.clamp(stickerSizeValue, minScale, maxScale)
    }

    open val stickerX: Double get() {
        return normalizedX
    }

    open val stickerY: Double get() {
        return normalizedY
    }

    val tintMode: TintMode get() {
        // Checks the tint first, matching the priority used in updateColorMatrix.
        return if (tintColorValue != 0) {
            TintMode.SOLID
        } else if (inkColorValue != 0) {
            TintMode.COLORIZED
        } else {
            TintMode.NONE
        }
    }

    fun hasInitialPosition(): Boolean {
        return hasInitialPosition
    }

    // Replaces a single variant by its sticker group and selects the matching variant.
    private fun resolveStickerGroup(sticker: Sticker): Sticker {
        // The tag is used as the asset id of a group in the AssetConfig sticker list. If that
        // group has an item with the same versioned id, variant becomes that item's index and the
        // group is returned; otherwise the sticker is returned unchanged.
        sticker.tag?.let { tag ->
            val stickerGroup = settingsList.getStateModel(AssetConfig::class.java).getOrCreateAssetList(Sticker::class.java).find { it.assetId == tag }
            if (stickerGroup is StickerGroup) {
                for (i in 0 until stickerGroup.getVariantCount()) {
                    if (stickerGroup.getItem(i).getVersionedId() == sticker.getVersionedId()) {
                        variant = i
                        return stickerGroup
                    }
                }
            }
        }

        return sticker
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun describeContents(): Int {
        // No file descriptors are written into the parcel, so no content flags are set.
        return 0
    }

    override fun getLayerToolId(): String {
        return "imgly_tool_sticker_options"
    }

    override fun getInitialScale(): Float {
        return 1.0f
    }

    override fun isFixedSize(): Boolean {
        return false
    }

    companion object {

        /**
         * These are shared, mutable fields, so changing them changes stickerSize for every layer.
         */
        @JvmField
        var minScale = 0.05              // Lower bound of the clamped sticker size
        @JvmField
        var maxScale = 2.5               // Upper bound of the clamped sticker size

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
                return ImageStickerLayerSettings(source)
            }

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                return arrayOfNulls(size)
            }
        }

        init {
            // Placeholder asset for stickers that are not loaded yet
            Sticker("sticker_not_loaded", ImageSource.create(R.drawable.imgly_icon_wait))
        }
    }
}
