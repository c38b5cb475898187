package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An [Asset] represents some kind of content, parameters etc. for a corresponding part of
 * the system.
 *
 * An [Asset] is identified by its id.
 */
abstract class Asset : Parcelable {

    /**
     * An optional tag of this [Asset].
     */
    var tag: String? = null

    /**
     * The id of this [Asset].
     */
    val assetId: String

    /**
     * Set only through lock(), never cleared, and carried across parceling.
     */
    private var locked = false

    // <editor-fold defaultstate="collapsed" desc=" è Construction">

    /**
     * Creates a new [Asset].
     *
     * @param assetId the unique id for this [Asset].
     */
    constructor(assetId: String) {
        this.assetId = assetId
    }

    /**
     * Creates a new [Asset] by using a [Parcel].
     */
    protected constructor(parcel: Parcel) {
        // Reads tag, id and locked flag in the order writeToParcel writes them; subclass
        // constructors then read their own fields after these.
        tag = parcel.readString()
        // writeToParcel always writes a non-null id, so a parcel from it never makes this throw.
        assetId = parcel.readString()!!
        locked = parcel.readByte() == 1.toByte()
    }

    /**
     * Marks this [Asset] as locked.
     */
    protected fun lock() {
        locked = true
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" è Parcelable">

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Subclass overrides call this first and append their fields, so this prefix must stay in step
     * with the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tag)
        dest.writeString(assetId)
        dest.writeByte(if (locked) 1.toByte() else 0.toByte())
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" è Value">

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // The classes must match exactly, so assets of two different subclasses with the same id
        // are never equal.
        if (other == null || javaClass != other.javaClass)
            return false
        val asset = other as Asset

        return assetId == asset.assetId
    }

    override fun hashCode(): Int {
        return assetId.hashCode()
    }

    /**
     * Subclasses override this; null makes getVersionedId return the plain id.
     */
    open fun getVersion(): SemVersion? {
        return null
    }

    /**
     * @return The [assetId] extended by the [SemVersion], or the plain [assetId]
     * if there is no version.
     */
    fun getVersionedId(): String {
        val version: SemVersion? = getVersion()
        // Example: id "a" with version 1.2.3 gives "a-v1_2_3".
        return version?.let { "$assetId-v${it.major}_${it.minor}_${it.patch}" } ?: assetId
    }

    /**
     *@return The class of this [Asset].
     */
    abstract fun getAssetClass(): Class<out Asset>

    val isLocked: Boolean
        get() = locked

    // </editor-fold>

    /**
     * An interface for an [Asset] which contains several variants.
     *
     * @see StickerGroup
     */
    interface Group {

        /**
         * Returns the number of available variants.
         */
        fun getVariantCount(): Int

        /**
         * Returns the variant at the requested index.
         *
         * @param n The item index from the [0 .. [.getVariantCount]) range.
         * @return The [Asset] representing the requested variant.
         */
        fun getItem(n: Int): Asset?

    }

}
