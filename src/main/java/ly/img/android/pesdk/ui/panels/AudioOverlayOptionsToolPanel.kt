/*
 * Builds one button per audio asset in AssetConfig each time the panel is attached. A click stores
 * that asset as the overlay in AudioOverlaySettings. The bar and volumeBalance are tied by a
 * linear mapping, so the bar is set from the settings once and the user's moves write back.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.annotation.Keep
import app.model.AudioAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import resources.R

/**
 * The audio overlay tool: a click on one of AssetConfig's audio tracks lays it over the video's
 * sound; the bar sets the balance of the mix, from the video's sound alone to the track alone.
 */
open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val audioOverlay = stateHandler[AudioOverlaySettings::class]
    private val assetConfig = stateHandler[AssetConfig::class]

    override fun getLayoutResource() = R.layout.imgly_panel_tool_audio_overlay

    override fun getHistorySettings(): Array<Class<AudioOverlaySettings>> = arrayOf(AudioOverlaySettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val tracks = panelView.findViewById<ViewGroup>(R.id.audioTrackList)
        // Each button is labelled with its asset id. When the list is empty, no buttons are added
        // and only the bar remains.
        assetConfig.getOrCreateAssetList(AudioAsset::class.java).forEach { track ->
            tracks.addView(Button(context).apply {
                text = track.assetId
                setOnClickListener { audioOverlay.audioOverlay = track }
            })
        }
        panelView.findViewById<SeekBar>(R.id.audioVolumeBar).run {
            // Maps a balance of -1..1 onto progress 0..200. For example, a balance of 0 gives 100,
            // and -1 gives 0.
            progress = ((audioOverlay.volumeBalance + 1) * 100).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // This is the inverse of the mapping above: progress 150 gives 0.5. Only the
                    // user's moves write back, not changes made in code.
                    if (fromUser) audioOverlay.volumeBalance = progress / 100f - 1
                }

                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
        }
    }
}
