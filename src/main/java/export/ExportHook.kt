package export

import android.app.Activity
import app.videoclip.EditorResult
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The app's hook at each export of the editor. With a result broadcast action, the editor leaves
 * the export to it: it exports the photo, sends the result (source Uri, result Uri, settings list)
 * as a broadcast with that action to the receivers that hold the permission, and closes the editor.
 */
object ExportHook {
    @JvmStatic
    fun onExport(activity: Activity, stateHandler: StateHandler, resultBroadcastAction: String?, resultBroadcastPermission: String?) {
        if (resultBroadcastAction == null) return
        val progressState = stateHandler[ProgressState::class]
        progressState.notifyExportStart()
        stateHandler[EditorSaveState::class].exportWithCallback(activity) { _, sourceUri, resultUri ->
            val result = EditorResult.Builder(EditorResult.ResultStatus.EXPORT_DONE)
            result.setSettingsList(stateHandler.createSettingsListDump())
            result.setSourceUri(sourceUri)
            result.setResultUri(resultUri)
            progressState.notifyExportFinish()
            activity.sendBroadcast(result.getIntent().setAction(resultBroadcastAction), resultBroadcastPermission)
            activity.finish()
        }
    }
}
