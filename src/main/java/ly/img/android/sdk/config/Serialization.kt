package ly.img.android.sdk.config

import android.net.Uri
import java.io.File
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** Whether and where the export writes the settings document: a content:// or file:// URI or a path; none without one. */
class Serialization {
    var filename: String? = null

    fun applyOn(settingsList: SettingsList) {
        settingsList.getSettingsModel(SaveSettings::class.java).serializationUri = filename?.let { if ("://" in it) Uri.parse(it) else Uri.fromFile(File(it)) }
    }
}
