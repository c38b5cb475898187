package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import items.OptionEntity
import items.ToggleItem
import items.ToolItem
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import resources.R

/**
 * The main menu, at the bottom of the tool stack: the tools of UiConfigMainMenu.toolList (a click
 * opens the tool by its id) and its quick options (undo and redo of the editor's history, enabled
 * when there is a step to go; background removal where the segmentation module is there, shown
 * selected while it is on; a video's play/pause and mute, through VideoState and TrimSettings).
 */
open class MenuToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val uiConfigMainMenu = stateHandler[UiConfigMainMenu::class]
    private val historyState = stateHandler[HistoryState::class]
    private val backgroundRemovalSettings = stateHandler[BackgroundRemovalSettings::class]
    private val videoState = stateHandler[VideoState::class]
    private val trimSettings = stateHandler[TrimSettings::class]
    private var menuState = stateHandler[UiStateMenu::class]
    private var quickOptionAdapter: OptionListAdapter? = null
    private var backgroundRemovalSupported = false

    override fun getLayoutResource() = R.layout.imgly_panel_tool_main_menu

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<HorizontalListView>(R.id.toolList).setAdapter(OptionListAdapter().apply {
            setList(uiConfigMainMenu.toolList)
            setOnItemClickListener { if (it is ToolItem) menuState.pushToolById(it.toolId) }
        })
        quickOptionAdapter = OptionListAdapter().apply {
            setList(uiConfigMainMenu.quickOptionsList)
            setOnItemClickListener { onQuickOptionClick(it as OptionEntity) }
        }
        panelView.findViewById<HorizontalListView>(R.id.quickOptionList).setAdapter(quickOptionAdapter)
        refreshMenu()
        // The state tells whether the segmentation module is there; the panel hears it once registered.
        stateHandler[BackgroundRemovalState::class]
        stateHandler.registerEventListener(this)
    }

    override fun onDetached() = stateHandler.unregister(this)

    fun setMenuState(menuState: UiStateMenu) {
        this.menuState = menuState
        refreshMenu()
    }

    fun setBackgroundRemovalSupported() {
        backgroundRemovalSupported = true
        refreshMenu()
    }

    fun setBackgroundRemovalUnsupported() {
        backgroundRemovalSupported = false
        refreshMenu()
    }

    /** Enables each quick option that can act now. */
    open fun refreshMenu() {
        uiConfigMainMenu.quickOptionsList.forEach {
            when (it.type) {
                REDO -> it.isEnabled = historyState.canRedo(EDITOR_HISTORY_LEVEL)
                UNDO -> it.isEnabled = historyState.canUndo(EDITOR_HISTORY_LEVEL)
                REMOVE_BACKGROUND -> {
                    it.isEnabled = backgroundRemovalSupported
                    it.isSelected = backgroundRemovalSettings.removeBackground
                }
                PLAY_PAUSE -> (it as? ToggleItem)?.isSelected = videoState.isPlaying
                MUTE -> (it as? ToggleItem)?.isSelected = trimSettings.isMuted
            }
        }
        quickOptionAdapter?.notifyDataSetChanged()
    }

    protected open fun onQuickOptionClick(option: OptionEntity) {
        when (option.type) {
            REDO -> historyState.redo(EDITOR_HISTORY_LEVEL)
            UNDO -> historyState.undo(EDITOR_HISTORY_LEVEL)
            REMOVE_BACKGROUND -> {
                historyState.save(EDITOR_HISTORY_LEVEL)
                backgroundRemovalSettings.removeBackground = !backgroundRemovalSettings.removeBackground
            }
            PLAY_PAUSE -> if (videoState.isPlaying) videoState.stopVideo() else videoState.startVideo()
            MUTE -> trimSettings.isMuted = !trimSettings.isMuted
        }
    }

    companion object {
        /** The quick options' types, as UiConfigMainMenu gives them. */
        const val REDO = 0
        const val UNDO = 1
        const val PLAY_PAUSE = 2
        const val MUTE = 3
        const val REMOVE_BACKGROUND = 4

        /** The history level of the whole editing session. */
        const val EDITOR_HISTORY_LEVEL = 0
    }
}
