package ly.img.android.pesdk.backend.model.state

import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import textdrawable.WeatherProvider

/**
 * The smart stickers' settings. Their content (the date, the time...) changes while the editor is
 * open: while updates run ([resumeUpdates] until [pauseUpdates]), "SmartStickerConfig.UPDATE" is
 * sent once a minute so that they draw it anew.
 */
open class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    private val handler = Handler(Looper.getMainLooper())

    private val update = object : Runnable {
        override fun run() {
            notifyChanged("SmartStickerConfig.UPDATE")
            handler.postDelayed(this, UPDATE_INTERVAL_MS)
        }
    }

    /** The weather that the weather stickers show, handed in by the app; with none they show that they have none. */
    var weatherProvider: WeatherProvider? = null

    fun pauseUpdates() = handler.removeCallbacks(update)

    fun resumeUpdates() {
        handler.removeCallbacks(update)
        handler.postDelayed(update, UPDATE_INTERVAL_MS)
    }

    companion object {
        const val UPDATE_INTERVAL_MS = 60_000L

        @JvmField
        val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel) = SmartStickerConfig(source)

            override fun newArray(size: Int): Array<SmartStickerConfig?> = arrayOfNulls(size)
        }
    }
}
