/*
 * Defines the sticker kind of PESDKFileSprite: type defaults to "sticker" and the settings sit in
 * an optional options object. Equality and hashing rest on type and options alone.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

public class PESDKFileStickerSprite : PESDKFileSprite() {

    @Required
    override var type: String = "sticker"

    public var options: PESDKFileStickerSpriteOptions? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileStickerSprite

        if (type != other.type) return false
        if (options != other.options) return false

        return true
    }

    /**
     * A null options adds 0, so the hash is then 31 times the hash of type.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (options?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileStickerSprite(type='$type', options=$options)"
    }


}
