package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The watermark that the caller lays over the output: its image, where it sits, its size and its
 * distance from the edges, both as fractions of the output's shorter side.
 */
open class WatermarkSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The corner (or the centre) that the watermark is placed at. */
    enum class Position {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }

    /** The watermark's image; with none, no watermark is drawn. */
    var imageSource: ImageSource? by ValueProperty(
        null, ImageSource::class.java, RevertStrategy.NONE, false,
        arrayOf("WatermarkSettings.IMAGE"), null, null, null, null, null
    )

    var position: Position by ValueProperty(
        Position.BOTTOM_RIGHT, Position::class.java, RevertStrategy.NONE, false,
        arrayOf("WatermarkSettings.POSITION"), null, null, null, null, null
    )

    /** The side of the square box that the watermark fills. */
    var relativeSize: Float by ValueProperty(
        0.2f, Float::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("WatermarkSettings.SIZE"), null, null, null, null, null
    )

    /** The distance of the box from the edges. */
    var margin: Float by ValueProperty(
        0.05f, Float::class.javaObjectType, RevertStrategy.NONE, false,
        arrayOf("WatermarkSettings.MARGIN"), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkSettings> = object : Parcelable.Creator<WatermarkSettings> {
            override fun createFromParcel(source: Parcel) = WatermarkSettings(source)
            override fun newArray(size: Int): Array<WatermarkSettings?> = arrayOfNulls(size)
        }
    }
}
