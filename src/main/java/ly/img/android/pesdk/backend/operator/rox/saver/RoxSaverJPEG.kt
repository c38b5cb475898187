package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/**
 * Exports the whole result as one JPEG: the same pass as [PngRoxSaver], encoded as JPEG.
 */
internal class RoxSaverJPEG(saveOperation: RoxSaveOperation) : PngRoxSaver(saveOperation) {
    override val compressFormat = Bitmap.CompressFormat.JPEG
    override val quality get() = (stateHandler.getStateModel(SaveSettings::class.java) as? PhotoEditorSaveSettings)?.jpegQuality ?: 100
}
