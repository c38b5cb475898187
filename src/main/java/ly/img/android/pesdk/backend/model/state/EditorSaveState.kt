package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri

import java.io.File
import java.io.IOException

import ly.img.android.ImglyConstants
import ly.img.android.Product
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.OperatorChain
import ly.img.android.pesdk.backend.operator.rox.RendererRoxOperation
import ly.img.android.pesdk.backend.operator.rox.saver.SaveOperation
import ly.img.android.pesdk.utils.DebugUtils
import ly.img.android.pesdk.utils.MediaUtils
import ly.img.android.pesdk.utils.recursiveClassArrayLoad
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Used to export the current state of the editor.
 *
 * If an editor view is shown, the view runs the export. Otherwise an own GL thread is used,
 * an [OperatorChain] is set up with the renderer operations and rendered until the export is done.
 */
class EditorSaveState : ImglyState() {

    /**
     * [SaveCallback] of an export that is run by the shown editor view.
     */
    private var saveCallback: SaveCallback? = null

    /**
     * The resulting save [Uri], where the current image/video export was saved to.
     */
    var resultUri: Uri? = null

    internal var saver: SaveOperation? = null

    /**
     * Volatile so the GL-thread render loop in startExport sees the false written by onExportDone.
     */
    @Volatile
    var isExporting = false
        private set

    private var exportFormat: ExportFormat? = ExportFormat.AUTO

    /**
     * Caches the result in exportFormat, so later calls return it until reset() sets it to null.
     * Because the field starts as AUTO, SaveSettings.exportFormat is only read after a reset.
     */
    fun resolveExportFormat(): ExportFormat {
        var format = exportFormat

        if (format == null) {
            format = getSettingsByType<SaveSettings>(SaveSettings::class).exportFormat
        }
        // AUTO examples: a video source gives VIDEO_MP4, a GIF source gives IMAGE_PNG, and an
        // unknown or missing image format gives IMAGE_JPEG.
        if (format == ExportFormat.AUTO) {
            val loadState = getSettings(LoadState::class.java)
            if (loadState.sourceType != LoadState.SourceType.IMAGE) {
                format = ExportFormat.VIDEO_MP4
            } else {

                val imageFormat = loadState.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED

                format = when (imageFormat) {
                    ImageFileFormat.PNG -> ExportFormat.IMAGE_PNG
                    ImageFileFormat.GIF -> ExportFormat.IMAGE_PNG
                    ImageFileFormat.JPEG -> ExportFormat.IMAGE_JPEG
                    else -> ExportFormat.IMAGE_JPEG
                }
            }


            val stageChanging = getSettingsByType<EditorShowState>(EditorShowState::class).isStageChanging
            // This override applies even after VIDEO_MP4 was chosen, but only when the format was
            // AUTO.
            if (stageChanging) {
                format = ExportFormat.IMAGE_PNG
            }
        }

        exportFormat = format

        return format
    }

    fun rendererOperations(): Array<out Class<out RendererRoxOperation>> {
        return recursiveClassArrayLoad(ImglyConstants.packageName, RendererRoxOperation::class)
    }

    /**
     * Settings are checked by class name and OR-ed together, so any one change returns true.
     * VideoCompositionSettings counts only for VESDK, and TrimSettings is skipped when ignoreTrim
     * is set.
     */
    fun hasExportChanges(ignoreTrim: Boolean): Boolean {
        var hasChanged = hasSetting("ly.img.android.pesdk.backend.model.state.TransformSettings")
        hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.FilterSettings")
        hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.FocusSettings")
        hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings")
        hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings")
        hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")
        if (Product.VESDK == config) {
            hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }
        if (!ignoreTrim) {
            hasChanged = hasChanged or hasSetting("ly.img.android.pesdk.backend.model.state.TrimSettings")
        }
        // Layers are checked by type rather than by name.
        hasChanged = hasChanged or hasSettingsType(LayerListSettings::class.java)

        return hasChanged
    }


    /**
     * Called if the export was successful.
     * This will call the [saveCallback] on the main thread and scan the result if it was saved to the gallery.
     */
    fun onExportDone() {
        // Values are read before posting, so the main thread gets the values from the moment the
        // export finished.
        if (saveCallback != null) {
            val loadSettings = getSettings(LoadSettings::class.java)
            val sourceUri = loadSettings.source
            val resultUri = resultUri
            val finalStateHandler = settingsList

            ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadUtilsRunnable() {
                override fun run() {
                    this@EditorSaveState.saveCallback?.onSave(finalStateHandler, sourceUri, resultUri)
                    // Cleared after use, so a later onExportDone does not call the same callback
                    // again.
                    this@EditorSaveState.saveCallback = null
                }
            })
        }
        // Setting this to false ends the render loop in startExport.
        isExporting = false

        val saveSettings = getSettingsByType<SaveSettings>(SaveSettings::class)
        val resultUri = resultUri


        // Only gallery results are media-scanned, and only when a uri exists.
        if (saveSettings.saveLocation == SaveLocation.GALLERY_URI && resultUri != null) {
            MediaUtils.scanFile(resultUri)
        }


        notifyChanged("EditorSaveState.EXPORT_DONE")
    }

    /**
     * Start export to the defined location with the defined settings
     */
    fun export(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
        // Clears the previous result and the cached format, so the format is resolved again from
        // the current settings.
        reset()
        val saveSettings = getSettingsByType<SaveSettings>(SaveSettings::class)

        when (saveSettings.saveLocation) {
            SaveLocation.TEMP -> {
                val extension = resolveExportFormat().extension
                try {
                    resultUri = Uri.fromFile(File.createTempFile("imgly_", extension))
                    onSuccess()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    onError()
                }

            }
            SaveLocation.USER_URI -> {
                resultUri = saveSettings.userUri
                onSuccess()
            }
            SaveLocation.GALLERY_URI -> {
                val format = resolveExportFormat()

                MediaUtils.saveToGallery(
                    activity, format, saveSettings.directory ?: "",
                    SaveSettings.fileNameCallback.invoke(saveSettings.fileName
                        ?: System.currentTimeMillis().toString()),
                    { uri: Uri? ->
                        resultUri = uri
                        // A null uri from saveToGallery is reported as an error.
                        if (resultUri == null) {
                            onError()
                        } else {
                            onSuccess()
                        }
                    })
            }
            else -> {
            }
        }
    }

    fun reset() {
        resultUri = null
        exportFormat = null
    }

    /**
     * Start the export process
     *
     * @param context The context to use for creating internal data.
     * @param callback The callback that will be called upon finish the save operation.
     */
    fun exportWithCallback(context: Context?, callback: (StateHandler, Uri?, Uri?) -> Unit) {
        startExport(context, CallbackAdapter(callback), null)
    }

    /**
     * Start the export process
     *
     * @param context The context to use for creating internal data.
     * @param callback The callback that will be called upon finish the save operation.
     * @param progressListener Optional listener for the export progress.
     */
    fun startExport(context: Context?, callback: SaveCallback, progressListener: ProgressState.ProgressChangeListener?) {
        this.isExporting = true
        notifyChanged("EditorSaveState.EXPORT_START")


        val showState = getSettings(EditorShowState::class.java)
        val view = showState.getView()
        if (view != null) {
            // With a shown view, the callback is kept here and delivered by onExportDone.
            saveCallback = callback
            progressListener?.let { getSettings(ProgressState::class.java).setListener(it) }
            view.enableBackgroundRender()
            view.requestRender()
        } else {
            // Cleared so onExportDone does not call back on this path; ExportFinishTask delivers
            // the callback instead, so it runs only once.
            saveCallback = null

            // Paired with ThreadUtils.release() in ExportFinishTask, which runs after the render
            // loop ends.
            ThreadUtils.prepare()
            GlOperation.runOnGlThread {
                // Reuses the attached handler, or else builds one from the parent, which must
                // be a SettingsList.
                val stateHandler = settingsList
                    ?: StateHandler(context, parentRef as SettingsList)

                val loadState = stateHandler.getState(LoadState::class)


                // The source must be loaded before the operator chain renders.
                loadState.load()
                // The crop learns the photo's size on the main thread, which this export does not wait for.
                stateHandler.getState(TransformSettings::class).onLoadStateChanged(loadState)

                val showState = stateHandler.getState(EditorShowState::class)
                showState.setStageSize(0, 0, 1000, 1000)
                val opChain = OperatorChain(stateHandler, true)

                opChain.setExportOperations(*rendererOperations())


                progressListener?.let { stateHandler.getState(ProgressState::class).setListener(it) }
                val progressState = stateHandler.getState(ProgressState::class)
                progressState.notifyExportStart()

                DebugUtils.log("Renderer", "start rendering")
                // Do-while renders at least one frame. Rendering repeats until onExportDone clears
                // isExporting, which ends the loop on this GL thread.
                do {
                    DebugUtils.log("Renderer", "render frame")
                    opChain.render(false)
                    DebugUtils.log("Renderer", "after render frame")
                } while (isExporting)
                DebugUtils.log("Renderer", "render done")

                val loadSettings = stateHandler.getState(LoadSettings::class)
                val sourceUri = loadSettings.source
                val resultUri = resultUri
                ThreadUtils.runOnMainThread(ExportFinishTask(callback, stateHandler, sourceUri, resultUri))
            }

        }
    }

    interface SaveCallback {
        fun onSave(stateHandler: StateHandler, sourceUri: Uri?, resultUri: Uri?)
    }

    /**
     * Adapts a lambda to SaveCallback for exportWithCallback.
     */
    private class CallbackAdapter(private val callback: (StateHandler, Uri?, Uri?) -> Unit) : SaveCallback {
        override fun onSave(stateHandler: StateHandler, sourceUri: Uri?, resultUri: Uri?) {
            callback(stateHandler, sourceUri, resultUri)
        }
    }

    /**
     * Holds values captured on the GL thread and runs on the main thread.
     */
    private class ExportFinishTask(
        private val callback: SaveCallback,
        private val stateHandler: StateHandler,
        private val sourceUri: Uri?,
        private val resultUri: Uri?
    ) :
        ThreadUtils.ThreadUtilsRunnable() {
        override fun run() {
            callback.onSave(stateHandler, sourceUri, resultUri)
            ThreadUtils.release()

        }
    }
}
