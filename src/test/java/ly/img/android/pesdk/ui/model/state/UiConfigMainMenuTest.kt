/*
 * Builds a bare session from a default SettingsList and reads the main menu config from it with no
 * panel attached. Quick options are compared as a list, with SpaceItem entries written as "space"
 * and the rest by their type number.
 */
package ly.img.android.pesdk.ui.model.state

import items.SpaceItem
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiConfigMainMenuTest {
    @Test
    fun withTheLicenceRefusingThePhotoEditorsMenuHasNoToolsAndSpacesForTheVideoOptions() {
        // Indexing the StateHandler by a state class returns that session's UiConfigMainMenu,
        // built from the defaults.
        val menu = StateHandler(RuntimeEnvironment.getApplication(), SettingsList())[UiConfigMainMenu::class]

        assertEquals(0, menu.toolList.size)
        // background removal, mute, space, play/pause, space, redo, undo: mute and play/pause are spaces
        assertEquals(listOf(4, "space", "space", "space", "space", 0, 1), menu.quickOptionsList.map { if (it is SpaceItem) "space" else it.type })
    }
}
