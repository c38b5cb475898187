package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** A section that the configuration names without options: it keeps the tool's settings. */
class WatermarkClass {
    fun applyOn(settingsList: SettingsList) {}
}
