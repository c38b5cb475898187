package app.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * An [Asset] holding an [AudioSource] instance plus title and author.
 *
 * @see AudioSource
 */
class AudioAsset : Asset {

    /**
     * The associated [AudioSource].
     */
    val audioSource: AudioSource
    private var title: String? = null
    private var author: String? = null
    private var offset: Int = 0

    /**
     * Creates a new [AudioAsset].
     *
     * @param assetId An arbitrary unique id.
     * @param audioSource The associated [AudioSource].
     * @param title A title.
     * @param author An author.
     */
    constructor(assetId: String, audioSource: AudioSource, title: String?, author: String?, offset: Int) : super(assetId) {
        this.audioSource = audioSource
        this.title = title
        this.author = author
        this.offset = offset
    }

    /**
     * Creates a new [AudioAsset] from a [Parcel].
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Reads source, title, author and offset after Asset's fields, in the order writeToParcel
        // writes them.
        audioSource = parcel.readParcelable<AudioSource>(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        author = parcel.readString()
        offset = parcel.readInt()
    }

    override fun getAssetClass(): Class<AudioAsset> {
        return AudioAsset::class.java
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        // Appended after Asset's fields; the parcel constructor reads them back in this same
        // order.
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(author)
        dest.writeInt(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object AudioAssetCompanion {

        @JvmField
        val CREATOR: Parcelable.Creator<AudioAsset> = object : Parcelable.Creator<AudioAsset> {
            override fun createFromParcel(parcel: Parcel): AudioAsset {
                return AudioAsset(parcel)
            }

            override fun newArray(size: Int): Array<AudioAsset?> {
                return arrayOfNulls(size)
            }
        }

    }

}
