package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.OptionEntity
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import resources.R

/**
 * The options of the frame that is set: its width and opacity on the slider, another frame from
 * the frame tool, and the layer brought to the front; removing goes through the frame list's "none".
 */
open class FrameOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnChangeListener {
    private val frameSettings = stateHandler[FrameSettings::class]
    private val uiConfigFrame = stateHandler[UiConfigFrame::class]

    private var seekSlider: SeekSlider? = null
    private var adapter: OptionListAdapter? = null
    private var menuState: UiStateMenu? = null
    /** The option that the slider sets: WIDTH, OPACITY or none (-1). */
    private var sliderOption = -1

    override fun getLayoutResource() = R.layout.imgly_panel_tool_frame_option

    override fun getHistorySettings(): Array<Class<FrameSettings>> = arrayOf(FrameSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekSlider = panelView.findViewById<SeekSlider>(R.id.seekSlider)?.apply {
            setTextRange(0f, 1f)
            setSteps(100)
            setOnSeekBarChangeListener(this@FrameOptionToolPanel)
        }
        adapter = OptionListAdapter().apply {
            add(uiConfigFrame.optionList + uiConfigFrame.quickOptionsList)
            setOnItemSelectedListener { item -> if (item is OptionEntity) onOption(item.type) }
        }
        panelView.findViewById<HorizontalListView>(R.id.frameOptionListView)?.adapter = adapter
        refresh()
    }

    open fun onOption(type: Int) {
        when (type) {
            WIDTH, OPACITY -> sliderOption = type
            REPLACE -> (menuState ?: stateHandler[UiStateMenu::class]).pushToolById(FrameToolPanel.TOOL_ID)
            TO_FRONT -> stateHandler[LayerListSettings::class].apply {
                removeLayer(frameSettings)
                addLayer(frameSettings)
            }
        }
        refreshOptions()
    }

    override fun onValueChanged(bar: SeekSlider, value: Float) {
        when (sliderOption) {
            WIDTH -> frameSettings.frameWidth = value
            OPACITY -> frameSettings.frameOpacity = value
        }
    }

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {}

    fun setMenuState(menuState: UiStateMenu) {
        this.menuState = menuState
    }

    /** The options follow the frame settings again (after a change of the frame). */
    override fun refresh() = refreshOptions()

    /** The slider shows the value of its option, and only while one is chosen and a frame is set. */
    fun refreshOptions() {
        val slider = seekSlider ?: return
        slider.visibility = if (sliderOption != -1 && !frameSettings.frameConfig.isEmpty) View.VISIBLE else View.INVISIBLE
        slider.setValue(if (sliderOption == OPACITY) frameSettings.frameOpacity else frameSettings.frameWidth)
    }

    /** The panel has no undo or redo buttons of its own: the editor's history undoes a frame's steps. */
    fun updateUndoRedoOptions(historyState: HistoryState) {}

    /** The layer list changed (the frame's layer may have gone): the slider follows. */
    fun updateLayerOptions() = refreshOptions()

    companion object {
        const val WIDTH = 3
        const val OPACITY = 4
        const val REPLACE = 5
        const val TO_FRONT = 0
    }
}
