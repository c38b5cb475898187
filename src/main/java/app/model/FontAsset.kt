package app.model

import android.graphics.Typeface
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

    constructor(assetId: String, name: String? = null) : super(assetId) {
        this.name = name ?: assetId
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        name = parcel.readString()!!
    }

    val typeface: Typeface by lazy {
        Typeface.createFromAsset(AppContext.getAppResources().assets, "fonts/$assetId.ttf")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(name)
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
