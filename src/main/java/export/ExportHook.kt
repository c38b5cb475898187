package export

import android.app.Activity
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity

/**
 * The app's hook at each export of the editor. With a result broadcast action, the editor leaves
 * the export to it: it exports the photo and hands the result to the editor's own end
 * ([EditorActivity.startExport]), which sends it as a broadcast with that action and permission
 * and closes the editor.
 */
object ExportHook {
    @JvmStatic
    fun onExport(activity: Activity, stateHandler: StateHandler, resultBroadcastAction: String?, resultBroadcastPermission: String?) {
        if (resultBroadcastAction == null || activity !is EditorActivity) return
        stateHandler[ProgressState::class].notifyExportStart()
        stateHandler[EditorSaveState::class].exportWithCallback(activity) { _, sourceUri, resultUri ->
            activity.startExport(sourceUri, resultUri, true)
        }
    }
}
