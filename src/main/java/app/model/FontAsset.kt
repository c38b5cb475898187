package app.model

import android.graphics.Typeface
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.AppContext

/**
 * A font of the editor, under its asset id: the typeface of the font file `fonts/<id>.ttf` of the
 * app's assets, loaded on first use.
 */
open class FontAsset : Asset {

    /** The name of the font in lists; the id when none is given. */
    var name: String
        private set

    /** The font file, when the font is not one of the app's assets. */
    var fontUri: Uri? = null
        private set

    @JvmOverloads
    constructor(assetId: String, name: String? = null, fontUri: Uri? = null) : super(assetId) {
        this.name = name ?: assetId
        this.fontUri = fontUri
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        name = parcel.readString()!!
        fontUri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    val typeface: Typeface by lazy {
        fontUri?.path?.let { Typeface.createFromFile(it) }
            ?: Typeface.createFromAsset(AppContext.getAppResources().assets, "fonts/$assetId.ttf")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(name)
        dest.writeParcelable(fontUri, flags)
    }

    override fun getAssetClass(): Class<out Asset> = FontAsset::class.java

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FontAsset> {
            override fun createFromParcel(source: Parcel) = FontAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FontAsset>(size)
        }
    }
}
