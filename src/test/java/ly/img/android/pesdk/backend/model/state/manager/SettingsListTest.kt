/*
 * Changes LoadSettings and TransformSettings on a state handler, puts their dump into an
 * EditorResult Intent and writes that Intent to a Parcel. Once read back into a new Intent, the
 * detached SettingsList must hold the same source, rotation and flip.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import app.videoclip.EditorResult
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsListTest {
    @Test
    fun changedValuesComeBackFromAParcelInAnEditorResult() {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        val source = Uri.parse("content://media/external/images/7")
        stateHandler[LoadSettings::class].source = source
        stateHandler[TransformSettings::class].apply {
            rotation = 90f
            isHorizontalFlipped = true
        }

        val parcel = Parcel.obtain()
        EditorResult.Builder(EditorResult.ResultStatus.EXPORT_DONE).apply {
            setSettingsList(stateHandler.createSettingsListDump())
        }.getIntent().writeToParcel(parcel, 0)
        // Rewinds the parcel before reading; without this the read would start past the written
        // data.
        parcel.setDataPosition(0)
        val settingsList = EditorResult(Intent.CREATOR.createFromParcel(parcel)).detachSettingsList()

        settingsList.getOrCreateSettings(TransformSettings::class.java).run {
            assertEquals(90f, rotation)
            assertTrue(isHorizontalFlipped)
        }
        assertEquals(source, settingsList.getOrCreateSettings(LoadSettings::class.java).source)
        // The detached list and the parcel are freed only after every check has read them.
        settingsList.release()
        parcel.recycle()
    }
}
