/*
 * Holds the editable state of one text sticker layer: its position, rotation, text size, maximum
 * width, mirroring, config and colour values. Each value lives in a ValueProperty delegate with a
 * revert strategy. The update methods write these values and then fire named status events such as
 * position, bounding box and placement invalid, so listeners can react. updateTransform is the
 * main path after the text is moved or scaled, and text size is clamped to the companion's
 * minScale and maxScale. Rendering is handed to a TextLayer built from the settings list and this
 * object.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.ColorMatrix
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import editor.layer.TextLayer
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

open class TextLayerSettings : SpriteLayerSettings {

    private var stickerRotationValue: Float by ValueProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var stickerXValue: Double by ValueProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var stickerYValue: Double by ValueProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var stickerTextSizeValue: Double by ValueProperty(0.05, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var stickerWidthValue: Double by ValueProperty(-1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var horizontalMirrored: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Uses CLONE_REVERT and is tied to the "TextLayerSettings.CONFIG" event name, the same name
     * markConfigChanged fires.
     */
    private var stickerConfigValue: TextStickerConfig? by ValueProperty(null, TextStickerConfig::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf("TextLayerSettings.CONFIG"), null, null, null, null, null)
    /**
     * Starts as null and is created lazily by getColorMatrix.
     */
    private var colorMatrixValue: ColorMatrix? by ValueProperty<ColorMatrix?>(null, null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var tintColorValue: Int by ValueProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var inkColorValue: Int by ValueProperty(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    // Flag if the position of the sticker was set
    private var hasInitialPosition: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null)


    @Keep
    constructor(stickerConfig: TextStickerConfig) : super() {
        // Goes through the non-null setter, because the stickerConfig getter uses !! and would
        // throw if the config were still null.
        this.stickerConfig = stickerConfig
    }

    protected constructor(parcel: Parcel) : super(parcel)

    open val stickerRotation: Float
        get() = stickerRotationValue

    /**
     * Clamped on read as well, so a later change to minScale or maxScale also affects values
     * already stored; with the defaults, a stored 2.0 reads as 1.5.
     */
    val textSize: Double
        get() = MathUtils.clamp(stickerTextSizeValue, minScale, maxScale)

    /**
     * Returns the max width.
     *
     * If value is -1 the max width is not set.
     */
    val stickerWidth: Double
        get() = stickerWidthValue

    open val stickerX: Double
        get() = stickerXValue

    open val stickerY: Double
        get() = stickerYValue

    /**
     * Returns true if the initial position was set.
     */
    open fun hasInitialPosition(): Boolean = hasInitialPosition

    open val isHorizontalMirrored: Boolean
        get() = horizontalMirrored

    /**
     * Notifies that the sticker config has changed.
     */
    open fun markConfigChanged() {
        `$triggerStatusChanged`("TextLayerSettings.CONFIG")
    }

    public override fun clone(): Any = super.clone()

    open fun updateTransform(stickerX: Double, stickerY: Double, rotation: Float, textSize: Double, textWidth: Double): TextLayerSettings {
        // Marks the layer as placed, so hasInitialPosition() returns true from now on.
        hasInitialPosition = true

        this.stickerXValue = stickerX
        this.stickerYValue = stickerY
        this.stickerRotationValue = rotation

        // TEXT_SIZE fires only when the incoming size differs from the stored, already clamped
        // size.
        if (stickerTextSizeValue != textSize) {
            stickerTextSizeValue = MathUtils.clamp(textSize, minScale, maxScale)
            `$triggerStatusChanged`("TextLayerSettings.TEXT_SIZE")
        }

        // Scales the width by the same factor the clamp applied to the size. For example, with
        // stored size 0.05 and textSize 2.0, the stored size becomes 1.5, scale is 0.75, and a
        // textWidth of 400 is stored as 300. Without clamping, scale is 1.
        val scale = stickerTextSizeValue / textSize
        stickerWidthValue = textWidth * scale

        // These three events fire on every call, even when only the position changed.
        `$triggerStatusChanged`("TextLayerSettings.POSITION")
        `$triggerStatusChanged`("TextLayerSettings.BOUNDING_BOX")
        `$triggerStatusChanged`("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    var stickerConfig: TextStickerConfig
        get() = stickerConfigValue!!
        set(value) {
            stickerConfigValue = value
        }

    /**
     * Unlike updateTransform, this fires no BOUNDING_BOX event and leaves hasInitialPosition
     * unchanged.
     */
    open fun updateRotation(stickerRotation: Float): TextLayerSettings {
        this.stickerRotationValue = stickerRotation
        `$triggerStatusChanged`("TextLayerSettings.POSITION")
        `$triggerStatusChanged`("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    fun updateWidth(stickerWidth: Double) {
        // Stored as given, with no clamping; -1 clears the limit as described on stickerWidth.
        this.stickerWidthValue = stickerWidth
        `$triggerStatusChanged`("TextLayerSettings.BOUNDING_BOX")
        `$triggerStatusChanged`("TextLayerSettings.PLACEMENT_INVALID")
    }

    override fun getLayerPriority(): Int = 12

    /**
     * Requires the layer to be attached to a settings list, because settingsList!! throws
     * otherwise.
     */
    override fun createRenderer(): TextLayer = TextLayer(settingsList!!, this)

    /**
     * The layer is offered only while the TEXT feature is enabled.
     */
    protected final override fun isLayerAvailable(): Boolean = isFeatureEnabled(Event.TEXT)

    override fun isSelectable(): Boolean = true

    override fun getLayerToolId(): String = "imgly_tool_text_options"

    override fun getInitialScale(): Float = 1.0f

    override fun isFixedSize(): Boolean = false

    open fun flipHorizontal(): TextLayerSettings {
        horizontalMirrored = !isHorizontalMirrored
        `$triggerStatusChanged`("TextLayerSettings.FLIP_HORIZONTAL")
        `$triggerStatusChanged`("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    open fun flipVertical(): TextLayerSettings {
        // A vertical flip is expressed as a 180° rotation combined with a horizontal mirror. For
        // example, 270 becomes 90 and -90 becomes 90; % keeps the result within (-360, 360).
        stickerRotationValue = (stickerRotationValue + 180) % 360
        horizontalMirrored = !isHorizontalMirrored
        `$triggerStatusChanged`("TextLayerSettings.FLIP_VERTICAL")
        `$triggerStatusChanged`("TextLayerSettings.PLACEMENT_INVALID")
        return this
    }

    /**
     * Returns the stored instance itself, which starts as an identity matrix. Callers change it in
     * place, and no status event is fired when they do.
     */
    open fun getColorMatrix(): ColorMatrix {
        if (colorMatrixValue == null) {
            colorMatrixValue = ColorMatrix()
        }
        return colorMatrixValue!!
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextLayerSettings> {
            // Delegates to the protected Parcel constructor, which restores state through the
            // superclass.
            override fun createFromParcel(source: Parcel): TextLayerSettings = TextLayerSettings(source)
            override fun newArray(size: Int): Array<TextLayerSettings?> = arrayOfNulls(size)
        }

        @JvmField
        var minScale = 0.01

        @JvmField
        var maxScale = 1.5
    }

}
