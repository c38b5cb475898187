package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.textlayout.TextLayout
import editor.layer.TextDesignLayer
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * A text laid out by a text design (an app.textlayout.TextLayout): the text, the design, the seed
 * that makes its random choices, its colour (and whether the text is cut out of a filled box), and
 * its place on the image (centre, size and rotation relative to the image).
 */
open class TextDesignLayerSettings : SpriteLayerSettings {

    var text: String by ValueProperty("", String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.TEXT"), null, null, null, null, null)
    var textDesign: TextLayout? by ValueProperty<TextLayout?>(null, TextLayout::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.CONFIG"), null, null, null, null, null)
    var seed: Long by ValueProperty(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.SEED"), null, null, null, null, null)
    var color: Int by ValueProperty(Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.COLOR"), null, null, null, null, null)
    var isInverted: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.INVERT"), null, null, null, null, null)
    /** The margin of the filled box of an inverted text, relative to its size. */
    var padding: Double by ValueProperty(0.1, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.PADDING"), null, null, null, null, null)
    var isHorizontalFlipped: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("TextDesignLayerSettings.POSITION", "TextDesignLayerSettings.PLACEMENT_INVALID"), null, null, null, null, null)
    private var positionX: Double by ValueProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var positionY: Double by ValueProperty(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var rotationValue: Float by ValueProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var sizeValue: Double by ValueProperty(0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var hasInitialPosition: Boolean by ValueProperty(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null)

    /** The laid out design's width over its height, as the layer last drew it. */
    var aspect: Double = 1.0
        private set

    @Keep
    constructor(textDesign: TextLayout, text: String, seed: Long, color: Int) : super() {
        this.textDesign = textDesign
        this.text = text
        this.seed = seed
        this.color = color
    }

    protected constructor(parcel: Parcel) : super(parcel)

    val x: Double get() = positionX
    val y: Double get() = positionY
    val rotation: Float get() = rotationValue
    val size: Double get() = sizeValue

    fun hasInitialPosition() = hasInitialPosition

    /** Places the text: its centre, rotation and size relative to the image. */
    fun setPosition(x: Double, y: Double, rotation: Float, size: Double) {
        hasInitialPosition = true
        positionX = x
        positionY = y
        rotationValue = rotation
        sizeValue = size
        notifyChanged("TextDesignLayerSettings.POSITION")
        notifyChanged("TextDesignLayerSettings.PLACEMENT_INVALID")
    }

    fun setSize(size: Double) = setPosition(positionX, positionY, rotationValue, size)

    fun setAspect(aspect: Double) {
        this.aspect = aspect
    }

    fun flipHorizontal() {
        isHorizontalFlipped = !isHorizontalFlipped
    }

    override fun getLayerPriority() = 12

    override fun createRenderer() = TextDesignLayer(settingsList!!, this)

    final override fun isLayerAvailable() = isFeatureEnabled(Event.TEXT_DESIGN)

    override fun getLayerToolId() = "imgly_tool_text_design_options"

    override fun getInitialScale() = 0.75f

    override fun isFixedSize() = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignLayerSettings> {
            override fun createFromParcel(source: Parcel) = TextDesignLayerSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignLayerSettings>(size)
        }
    }
}
