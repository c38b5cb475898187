package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.model.AudioAsset
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The audio track laid over the video's sound: the track, where on its own time it starts, and the
 * balance of the mix (AudioMixer's weight: -1 only the video's sound, 0 both alike, 1 only the
 * track). Editable when the licence gives the audio feature.
 */
open class AudioOverlaySettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    final override fun isEditingAllowed(): Boolean = hasEvent(Event.AUDIO)

    var audioOverlay: AudioAsset? by ValueProperty(
        null, AudioAsset::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("AudioOverlaySettings.AUDIO_OVERLAY"), null, null, null, null, null
    )

    var startInNanoseconds: Long by ValueProperty(
        0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("AudioOverlaySettings.START_TIME"), null, null, null, null, null
    )

    var volumeBalance: Float by ValueProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("AudioOverlaySettings.VOLUME"), null, null, null, null, null
    )

    override fun attachToList(stateHandler: StateHandler) {
        super.attachToList(stateHandler)
        updateRevertible()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)
            override fun newArray(size: Int): Array<AudioOverlaySettings?> = arrayOfNulls(size)
        }
    }
}
