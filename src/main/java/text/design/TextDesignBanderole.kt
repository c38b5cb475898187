/*
 * Describes a banner decoration: an image, a font id and insets relative to the banner width. It
 * can be sent through an Android Parcel and comes in four preset instances. The parcel is written
 * in the order image, font id, insets, and the parcel constructor reads it back in that same
 * order, so the two must change together.
 */
package text.design

import android.os.Parcel
import android.os.Parcelable
import app.resources.ImageResources
import app.util.DefaultParcelable
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource

data class TextDesignBanderole(val image: ImageSource,
                               val fontId: String,
                               private val relativeInsets: FloatRect) : DefaultParcelable {

  /**
   * Each !! throws NullPointerException when the parcel yields null for that slot.
   */
  constructor(parcel : Parcel) : this(
      parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!,
      parcel.readString()!!,
      parcel.readParcelable<FloatRect>(FloatRect::class.java.classLoader)!!
  )

  /**
   * Applies scaleSize(width) to the rect returned by FloatRect.obtain(relativeInsets), so the
   * scaled result can be turned into sizes for a given width.
   */
  fun scaledRelativeInsets(width: Float) = FloatRect.obtain(relativeInsets).scaleSize(width)



  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(image, 0)
    dest.writeString(fontId)
    dest.writeParcelable(this.relativeInsets, 0)
  }

  companion object {

    @JvmField val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
      override fun createFromParcel(source: Parcel): TextDesignBanderole = TextDesignBanderole(source)
      override fun newArray(size: Int): Array<TextDesignBanderole?> = arrayOfNulls(size)
    }

    /**
     * Small and both celebrate presets use 0.05 top and bottom and 0.2 on the sides, and the
     * celebrate ones swap in a different font.
     */
    @JvmField val BANDEROLE_SMALL = TextDesignBanderole(
        ImageSource.create(ImageResources.BANDEROLE_SMALL),
        "imgly_font_campton_bold",
        FloatRect.obtain().apply {
          top = 0.05f
          left = 0.2f
          bottom = 0.05f
          right = 0.2f
        }
    )

    /**
     * Uses 0.05 on every side, the thinnest side insets of the four presets.
     */
    @JvmField val BANDEROLE_BLACK_BACKGROUND = TextDesignBanderole(
        ImageSource.create(ImageResources.BANDEROLE_BLACK_BACKGROUND),
        "imgly_font_campton_bold",
        FloatRect.obtain().apply {
          top = 0.05f
          left = 0.05f
          bottom = 0.05f
          right = 0.05f
        }
    )

    @JvmField val BANDEROLE_CELEBRATE_01 = TextDesignBanderole(
        ImageSource.create(ImageResources.BANDEROLE_CELEBRATE_01),
        "imgly_font_rasa_500",
        FloatRect.obtain().apply {
          top = 0.05f
          left = 0.2f
          bottom = 0.05f
          right = 0.2f
        }
    )

    @JvmField val BANDEROLE_CELEBRATE_02 = TextDesignBanderole(
        ImageSource.create(ImageResources.BANDEROLE_CELEBRATE_02),
        "imgly_font_rasa_500",
        FloatRect.obtain().apply {
          top = 0.05f
          left = 0.2f
          bottom = 0.05f
          right = 0.2f
        }
    )
  }
}
