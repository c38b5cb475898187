/*
 * Carries the settings of one text-design sprite: text, inverted, width, seed, identifier, color,
 * position, rotation, padding and both flips. equals compares all eleven fields, and hashCode
 * folds them in the same order. text, identifier, color and position are lateinit, so reading any
 * of them throws until it is set, including through equals, hashCode or toString.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

public class PESDKFileTextDesignSpriteOptions {

    public lateinit var text: String

    @Required
    public var inverted: Boolean = false

    @Required
    public var width: Double = 0.1

    @Required
    public var seed: Long = 0

    public lateinit var identifier: String

    public lateinit var color: PESDKFileSuperColor

    public lateinit var position: PESDKFileVector

    public var rotation: Double = 0.0

    /**
     * Null means no padding was given and adds 0 to the hash. A set value is compared as a boxed
     * Double.
     */
    public var padding: Double? = null

    @Required
    public var flipHorizontally: Boolean = false

    @Required
    public var flipVertically: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileTextDesignSpriteOptions

        if (text != other.text) return false
        if (inverted != other.inverted) return false
        if (width != other.width) return false
        if (seed != other.seed) return false
        if (identifier != other.identifier) return false
        if (color != other.color) return false
        if (position != other.position) return false
        if (rotation != other.rotation) return false
        if (padding != other.padding) return false
        if (flipHorizontally != other.flipHorizontally) return false
        if (flipVertically != other.flipVertically) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + inverted.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + seed.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + (padding?.hashCode() ?: 0)
        result = 31 * result + flipHorizontally.hashCode()
        result = 31 * result + flipVertically.hashCode()
        return result
    }

    override fun toString(): String {
        return "PESDKFileTextDesignSpriteOptions(text='$text', inverted=$inverted, width=$width, seed=$seed, identifier='$identifier', color=$color, position=$position, rotation=$rotation, padding=$padding, flipHorizontally=$flipHorizontally, flipVertically=$flipVertically)"
    }


}
