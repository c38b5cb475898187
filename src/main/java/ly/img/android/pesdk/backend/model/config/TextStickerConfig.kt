package ly.img.android.pesdk.backend.model.config

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import app.model.FontAsset

/**
 * What a text layer shows: its text, font, alignment and colours. The text tools change it in
 * place and then tell the layer settings (TextLayerSettings.markConfigChanged).
 */
class TextStickerConfig(
    var text: String,
    var align: Paint.Align,
    var font: FontAsset,
    var foregroundColor: Int,
    var backgroundColor: Int
) : Parcelable, Cloneable {

    val typeface: Typeface
        get() = font.typeface

    /** A null alignment keeps the one set. */
    fun setAlignment(align: Paint.Align?) {
        if (align != null) this.align = align
    }

    /** Loads the font file, so that drawing finds its typeface at hand. */
    fun loadFonts() {
        font.typeface
    }

    public override fun clone() = TextStickerConfig(text, align, font, foregroundColor, backgroundColor)

    override fun equals(other: Any?) = other is TextStickerConfig && text == other.text && align == other.align &&
        font == other.font && foregroundColor == other.foregroundColor && backgroundColor == other.backgroundColor

    override fun hashCode() = text.hashCode() * 31 + font.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(align.ordinal)
        dest.writeParcelable(font, flags)
        dest.writeInt(foregroundColor)
        dest.writeInt(backgroundColor)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextStickerConfig> {
            override fun createFromParcel(source: Parcel) = TextStickerConfig(
                source.readString()!!, Paint.Align.values()[source.readInt()],
                source.readParcelable(FontAsset::class.java.classLoader)!!, source.readInt(), source.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<TextStickerConfig>(size)
        }
    }
}
