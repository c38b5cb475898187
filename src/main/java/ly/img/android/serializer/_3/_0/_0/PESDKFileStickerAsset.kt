/*
 * Holds one sticker asset record: a required identifier plus an optional name and optional svg and
 * raster asset data. equals and hashCode use all four fields, so two records built from the same
 * data compare and hash alike.
 */
package ly.img.android.serializer._3._0._0

public class PESDKFileStickerAsset {

    /**
     * Must be assigned before equals, hashCode or toString run, because reading an unset lateinit
     * property throws.
     */
    public lateinit var identifier: String

    public var name: String? = null

    public var svg: PESDKFileAssetData? = null

    public var raster: PESDKFileAssetData? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileStickerAsset

        if (identifier != other.identifier) return false
        if (name != other.name) return false
        if (svg != other.svg) return false
        if (raster != other.raster) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (svg?.hashCode() ?: 0)
        result = 31 * result + (raster?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return "PESDKFileStickerAsset(identifier='$identifier', name=$name, svg=$svg, raster=$raster)"
    }


}
