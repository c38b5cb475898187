/*
 * Lets the user trim a video with two seek bars whose steps are TrimSettings times divided by MS.
 * onAttached gives both bars one listener and then fills them. Each user move writes the new start
 * or end into TrimSettings and calls showTrim, so both bars show the values TrimSettings kept.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.widget.SeekBar
import androidx.annotation.Keep
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import resources.R

/**
 * The trim tool: two bars over the video's length, in milliseconds, set the start and the end of
 * the trim; each shows the value that TrimSettings keeps within its limits.
 */
open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val trimSettings = stateHandler[TrimSettings::class]
    private var startBar: SeekBar? = null
    private var endBar: SeekBar? = null

    override fun getLayoutResource() = R.layout.imgly_panel_tool_trim

    override fun getHistorySettings(): Array<Class<TrimSettings>> = arrayOf(TrimSettings::class.java)

    override val licenseFeature get() = Event.TRIM

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // showTrim sets progress itself, which calls this listener with fromUser false;
                // returning here keeps those updates from being written back.
                if (!fromUser) return
                // The bar is told apart by identity; progress 1500 becomes 1_500_000_000 in
                // TrimSettings time.
                if (bar === startBar) trimSettings.startTime = progress * MS else trimSettings.setEndTime(progress * MS)
                showTrim()
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        }
        startBar = panelView.findViewById<SeekBar>(R.id.trimStartBar).also { it.setOnSeekBarChangeListener(listener) }
        endBar = panelView.findViewById<SeekBar>(R.id.trimEndBar).also { it.setOnSeekBarChangeListener(listener) }
        showTrim()
    }

    private fun showTrim() {
        // A videoLength of 12_345_000_000 gives 12345 steps.
        val max = (trimSettings.videoLength / MS).toInt().coerceAtLeast(0)
        // max is set before progress, because a SeekBar clamps progress to its current max.
        startBar?.run { this.max = max; progress = (trimSettings.startTime / MS).toInt() }
        endBar?.run { this.max = max; progress = (trimSettings.endTime / MS).toInt() }
    }

    private companion object {
        const val MS = 1_000_000L
    }
}
