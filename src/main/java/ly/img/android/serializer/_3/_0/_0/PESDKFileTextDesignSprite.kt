/*
 * Defines the text-design kind of PESDKFileSprite, whose type defaults to "textdesign". Equality
 * and hashing use only type and options.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

public class PESDKFileTextDesignSprite : PESDKFileSprite() {

    @Required
    override var type: String = "textdesign"

    /**
     * Marked Required but declared nullable and starting as null. An unset options compares equal
     * to another unset one and adds 0 to the hash.
     */
    @Required
    public var options: PESDKFileTextDesignSpriteOptions? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileTextDesignSprite

        if (type != other.type) return false
        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (options?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileTextDesignSprite(type='$type', options=$options)"
    }


}
