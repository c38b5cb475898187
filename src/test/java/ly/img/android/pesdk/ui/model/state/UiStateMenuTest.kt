/*
 * Drives UiStateMenu on a session whose AssetConfig registers three minimal panels: a main panel
 * and two whose history settings are FilterSettings and TransformSettings. Every event string the
 * menu reports is collected, so each test can check the active panel and exactly which events
 * fired, in order. One test opens a refused tool; the other runs cancel and accept on an allowed
 * tool, then close.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import panel.option.ToolPanelOption

@RunWith(RobolectricTestRunner::class)
class UiStateMenuTest {
    class MainPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource() = 0
    }

    class FilterPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource() = 0
        override fun getHistorySettings() = arrayOf(FilterSettings::class.java)
    }

    class TransformPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        override fun getLayoutResource() = 0
        /**
         * The cancel check depends on this panel naming TransformSettings: after cancel, the
         * rotation set while the tool was open must be back to 0.
         */
        override fun getHistorySettings() = arrayOf(TransformSettings::class.java)
    }

    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication()).apply {
        this[AssetConfig::class].addConfigs(
            ToolPanelOption(UiStateMenu.MAIN_TOOL_ID, MainPanel::class.java),
            ToolPanelOption("imgly_tool_filter", FilterPanel::class.java),
            ToolPanelOption("imgly_tool_transform", TransformPanel::class.java)
        )
    }
    private val menu = stateHandler[UiStateMenu::class]
    /**
     * The callback is registered when the field is built, so every event from any menu call in a
     * test lands in this list.
     */
    private val events = mutableListOf<String>().also { list -> menu.addCallback { list += it } }

    @Test
    fun theLicenceRefusesTheFilterToolsPanel() {
        menu.replaceToolById("imgly_tool_filter")

        assertTrue(menu.activePanel is MainPanel)
        assertTrue(menu.isRootMenu)
        // The refusal produced no event at all, not even a stack change.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun cancelRevertsTheToolsChangesAcceptKeepsThem() {
        val transformSettings = stateHandler[TransformSettings::class]
        menu.pushToolById("imgly_tool_transform")
        transformSettings.rotation = 90f
        menu.onCancelClicked()
        assertEquals(0f, transformSettings.rotation)

        menu.replaceToolById("imgly_tool_transform")
        transformSettings.rotation = 180f
        menu.onAcceptClicked()
        assertEquals(180f, transformSettings.rotation)
        assertTrue(menu.activePanel is MainPanel)

        menu.onCloseClicked()
        // Four TOOL_STACK_CHANGED events are expected for push, cancel, replace and accept, then
        // one for close; events that do not start with UiStateMenu are filtered out first.
        assertEquals(List(4) { "UiStateMenu.TOOL_STACK_CHANGED" } + "UiStateMenu.CLOSE_CLICKED", events.filter { it.startsWith("UiStateMenu") })
    }
}
