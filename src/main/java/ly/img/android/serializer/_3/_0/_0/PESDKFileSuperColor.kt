/*
 * Wraps a color as a required rgba value plus an optional srgba value, with equality and hashing
 * over both.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonColor
import ly.img.android.serializer._3.type.Required

/**
 * Called with no argument, rgba starts as a fresh IMGLYJsonColor(). The Int constructor below
 * instead passes its argument to IMGLYJsonColor and uses the result.
 */
public class PESDKFileSuperColor(@Required public var rgba: IMGLYJsonColor = IMGLYJsonColor()) {

    public constructor(rgba: Int) : this(IMGLYJsonColor(rgba))

    /**
     * Stays null unless set. A null srgba adds 0 to the hash, so the hash is then 31 times the
     * hash of rgba.
     */
    public var srgba: IMGLYJsonColor? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PESDKFileSuperColor

        if (rgba != other.rgba) return false
        if (srgba != other.srgba) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rgba.hashCode()
        result = 31 * result + (srgba?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PESDKFileSuperColor(rgba=$rgba, srgba=$srgba)"
    }

}
