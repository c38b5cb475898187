/*
 * Rebuilds the focus UI config's option list from the configured tools, keeping their order. A
 * null item array returns early and leaves the existing list untouched. Otherwise the list is
 * cleared and each tool becomes an option with a fixed index. The whole step does nothing if the
 * UI config class is unavailable at runtime.
 */
package ly.img.android.sdk.config

import options.FocusOption as FocusItem
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFocus

class Focus {
    var items: Array<FocusTool>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val itemList: Array<FocusTool> = items ?: return
            val list = settingsList.getSettingsModel(UiConfigFocus::class.java).optionList

            list.clear()

            // Tracks whether NONE was configured, so the later insert does not duplicate it.
            var addedNoneItem = false
            for (item in itemList) {
                val menuItem: FocusItem = when (item) {
                    FocusTool.NONE -> {
                        addedNoneItem = true
                        FocusItem(0)
                    }
                    FocusTool.RADIAL -> FocusItem(1)
                    FocusTool.MIRRORED -> FocusItem(2)
                    FocusTool.LINEAR -> FocusItem(3)
                    FocusTool.GAUSSIAN -> FocusItem(4)
                }
                list.add(menuItem)
            }

            // The "none" option is always offered, as the first entry if it was not configured
            if (!addedNoneItem) {
                list.add(0, FocusItem(0))
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
