/*
 * Defines the plain text kind of PESDKFileSprite: type defaults to "text" and options start as
 * null. Equality and hashing use only type and options.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

public class PESDKFileTextSprite : PESDKFileSprite() {

    @Required
    override var type: String = "text"

    @Required
    public var options: PESDKFileTextSpriteOptions? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileTextSprite

        if (type != other.type) return false
        if (options != other.options) return false

        return true
    }

    /**
     * For example, an unset options gives 31 * "text".hashCode() + 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (options?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileTextSprite(type='$type', options=$options)"
    }


}
