/*
 * Replaces the main menu's tool list with two items: the overlay tool and a test tool registered
 * with a bare OpenPanel. It then attaches the MenuToolPanel that UiStateMenu holds as its active
 * panel. Clicking the rows checks that the overlay click leaves the menu at its root, while the
 * test tool's click makes OpenPanel active.
 */
package ly.img.android.pesdk.ui.panels

import android.view.LayoutInflater
import android.view.View
import items.ToolItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import panel.option.ToolPanelOption
import resources.R

@RunWith(RobolectricTestRunner::class)
class MenuToolPanelTest {
    /**
     * Layout 0 and no history settings: this panel exists only to become the active panel.
     */
    class OpenPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource() = 0
    }

    @Test
    fun theMainMenuShowsTheConfiguredToolsAndOpensAClickedOneBehindTheLicence() {
        val context = RuntimeEnvironment.getApplication()
        val stateHandler = StateHandler(context, SettingsList())
        stateHandler[AssetConfig::class].addConfigs(ToolPanelOption("imgly_tool_open", OpenPanel::class.java))
        // setAll swaps the default tool list for these two items, so the menu shows only them.
        stateHandler[UiConfigMainMenu::class].toolList.setAll(listOf(
            ToolItem("imgly_tool_overlay", R.string.pesdk_overlay_category_list, ImageSource.create(R.drawable.imgly_icon_tool_overlay)),
            ToolItem("imgly_tool_open", R.string.pesdk_filter_category_list, ImageSource.create(R.drawable.imgly_icon_tool_filter))
        ))
        val menuState = stateHandler[UiStateMenu::class]
        // With nothing pushed yet, the active panel is the main menu, a MenuToolPanel.
        val panel = menuState.activePanel as MenuToolPanel
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 400)

        val tools = view.findViewById<HorizontalListView>(R.id.toolList)
        assertEquals(2, tools.childCount)
        // Seven quick options, the same count that UiConfigMainMenuTest checks for the default
        // list.
        assertEquals(7, view.findViewById<HorizontalListView>(R.id.quickOptionList).adapter!!.itemCount)

        // the overlay tool needs the licence, which refuses it
        tools.getChildAt(0).performClick()
        assertTrue(menuState.isRootMenu)
        // The second row opens the registered test tool, which this time becomes the active panel.
        tools.getChildAt(1).performClick()
        assertTrue(menuState.activePanel is OpenPanel)
    }
}
