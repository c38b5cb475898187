/*
 * Carries the settings of one sticker sprite: identifier, dimensions, position, both flips, tint
 * color and mode, rotation, alpha, backgroundRemoval and adjustments. equals compares all eleven
 * fields, and hashCode folds the same fields in the same order, so equal objects hash alike.
 * identifier, dimensions and position are lateinit and must be set before either method runs.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

public class PESDKFileStickerSpriteOptions {

    public lateinit var identifier: String

    public lateinit var dimensions: PESDKFileDimensions

    public lateinit var position: PESDKFileVector

    @Required
    public var flipVertically: Boolean = false

    @Required
    public var flipHorizontally: Boolean = false

    public var tintColor: PESDKFileSuperColor? = null

    public var tintMode: String? = null

    public var rotation: Double = 0.0

    /**
     * This is a nullable Float, so null means unset and == compares the boxed values with equals.
     * A null alpha adds 0 to the hash.
     */
    public var alpha: Float? = null

    public var backgroundRemoval: Boolean = false

    public var adjustments: PESDKFileAdjustments? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileStickerSpriteOptions

        if (identifier != other.identifier) return false
        if (dimensions != other.dimensions) return false
        if (position != other.position) return false
        if (flipVertically != other.flipVertically) return false
        if (flipHorizontally != other.flipHorizontally) return false
        if (tintColor != other.tintColor) return false
        if (tintMode != other.tintMode) return false
        if (rotation != other.rotation) return false
        if (alpha != other.alpha) return false
        if (backgroundRemoval != other.backgroundRemoval) return false
        if (adjustments != other.adjustments) return false

        return true
    }

    /**
     * Starts from the hash of identifier. For each later field it multiplies by 31 and adds that
     * field's hash, or 0 for a null. For example, with tintColor unset the step is result = 31 *
     * result + 0.
     */
    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + dimensions.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + flipVertically.hashCode()
        result = 31 * result + flipHorizontally.hashCode()
        result = 31 * result + (tintColor?.hashCode() ?: 0)
        result = 31 * result + (tintMode?.hashCode() ?: 0)
        result = 31 * result + rotation.hashCode()
        result = 31 * result + (alpha?.hashCode() ?: 0)
        result = 31 * result + backgroundRemoval.hashCode()
        result = 31 * result + (adjustments?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileStickerSpriteOptions(identifier='$identifier', dimensions=$dimensions, position=$position, flipVertically=$flipVertically, flipHorizontally=$flipHorizontally, tintColor=$tintColor, tintMode=$tintMode, rotation=$rotation, alpha=$alpha, adjustments=$adjustments)"
    }


}
