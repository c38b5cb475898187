package app.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * An [Asset] representing a [BlendMode].
 *
 * @see BlendMode
 */
open class ModeAsset : Asset {
    /**
     * The associated [BlendMode].
     */
    val mode: BlendMode

    /**
     * Creates a new [ModeAsset].
     *
     * @param assetId An arbitrary unique id for the [Asset].
     * @param mode The associated [BlendMode].
     */
    constructor(assetId: String, mode: BlendMode) : super(assetId) {
        this.mode = mode
    }

    /**
     * Creates a new [ModeAsset] from a [Parcel].
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        val modeInt = parcel.readInt()
        // -1 decodes to NORMAL, and any other value is an ordinal, so reordering the constants of
        // BlendMode changes what existing parcels decode to.
        mode = if (modeInt == -1) { BlendMode.NORMAL } else { BlendMode.values()[modeInt] }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Compares mode only and ignores assetId; hashCode also uses only the mode, so the two
        // stay consistent.
        if (other == null || ModeAsset::class.java != other.javaClass)
            return false
        val modeAsset = other as ModeAsset

        return mode === modeAsset.mode
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Writes the ordinal that the parcel constructor uses as an index into BlendMode.values().
        dest.writeInt(mode.ordinal)
    }

    override fun getAssetClass(): Class<out Asset> {
        return ModeAsset::class.java
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object ModeAssetCompanion {

        @JvmField
        val CREATOR: Parcelable.Creator<ModeAsset> = object : Parcelable.Creator<ModeAsset> {
            override fun createFromParcel(parcel: Parcel): ModeAsset {
                return ModeAsset(parcel)
            }

            override fun newArray(size: Int): Array<ModeAsset?> {
                return arrayOfNulls(size)
            }
        }
    }

}
