package ly.img.android.pesdk.ui.model.state

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import panel.option.ToolPanelOption
import resources.R

/**
 * What the editor's title bar shows: the name of the tool in use as the main menu lists it, or the
 * editor's name for the main menu and for a tool that the menu does not list.
 */
class UiState : ImglyState() {

    class Title(val text: CharSequence)

    val title: Title?
        get() {
            val panel = getSettings(UiStateMenu::class.java).activePanel ?: return null
            val toolId = getSettings(AssetConfig::class.java).getOrCreateAssetList(ToolPanelOption::class.java)
                .firstOrNull { it.panelClass == panel.javaClass }?.assetId
            val name = getSettings(UiConfigMainMenu::class.java).toolList.firstOrNull { it.toolId == toolId }?.name
            return Title(AppContext.context.getString(name ?: R.string.pesdk_editor_title_name))
        }
}
