/*
 * Lists the frames from UiConfigFrame and marks the one that FrameSettings holds. A pick resolves
 * the item to a Frame asset and stores it. Only a non-empty frame then opens the options tool.
 * updateTransformSettings both sets the first selection on attach and updates it later, so the
 * list always follows the settings.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.model.Frame
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * The frame tool: the frames of UiConfigFrame's list; a pick sets it in FrameSettings and opens the
 * frame's options, the "none" frame removes it.
 */
open class FrameToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val assetConfig = stateHandler[AssetConfig::class]
    private val frameSettings = stateHandler[FrameSettings::class]
    private val uiConfigFrame = stateHandler[UiConfigFrame::class]

    private var listView: HorizontalListView? = null
    /**
     * These are null until onAttached. If updateTransformSettings runs before that, the safe calls
     * make it do nothing.
     */
    private var adapter: OptionListAdapter? = null

    override fun getLayoutResource() = R.layout.imgly_panel_tool_frame

    override fun getHistorySettings(): Array<Class<FrameSettings>> = arrayOf(FrameSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        listView = panelView.findViewById(R.id.frameListView)
        adapter = OptionListAdapter().apply {
            add(uiConfigFrame.frameList)
            setOnItemSelectedListener { item -> if (item is FrameItem) applyFrame(item) }
        }
        listView?.adapter = adapter
        // The first selection reuses the same path that a crop change takes.
        updateTransformSettings(stateHandler[TransformSettings::class])
    }

    open fun applyFrame(item: FrameItem) {
        // An item with no matching asset falls back to Frame.NONE, which removes the frame.
        val frame = item.getAsset(assetConfig.getOrCreateAssetList(Frame::class.java)) ?: Frame.NONE
        frameSettings.frameConfig = frame
        // The check reads back the stored config. Picking "none" stays in this tool, while any
        // real frame opens its options.
        if (!frameSettings.frameConfig.isEmpty) stateHandler[UiStateMenu::class].pushToolById(OPTION_TOOL_ID)
    }

    /** Shows the frame that the settings hold once the crop's aspect changed (which may change it). */
    open fun updateTransformSettings(transformSettings: TransformSettings) {
        // The match is by asset id. If the frame is not in the list, the selection is cleared and
        // nothing is scrolled.
        val selected = uiConfigFrame.frameList.firstOrNull { it.getId() == frameSettings.frameConfig.assetId }
        adapter?.setSelection(selected)
        selected?.let { listView?.scrollEntityIntoView(it) }
    }

    companion object {
        /**
         * The id that FrameOptionToolPanel's REPLACE option pushes to come back to this list.
         */
        const val TOOL_ID = "imgly_tool_frame"
        /** The tool of the picked frame's options (FrameOptionToolPanel). */
        const val OPTION_TOOL_ID = "imgly_tool_frame_options"
    }
}
