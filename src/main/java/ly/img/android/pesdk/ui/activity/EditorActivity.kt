/*
 * Runs a photo or video editor screen whose tools, theme and results all come from a shared state
 * handler, and returns the outcome as an activity result or a broadcast. initViews, called from
 * onCreate after prepareActivity, sets rootView and menuState, which most later methods need.
 * menuItems and menuIndex together decide which tools open first, one per showNextMenuItem call.
 * Export flows from queueExportTask through a worker ExportStateTask to performExport, then to
 * startExport, whose ResultSavingTask builds the EditorResult off the main thread and delivers it
 * on the main thread. Open hooks such as onStateHandlerReady, shouldSendResult and deliverResult
 * let subclasses change that flow.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.app.ActivityCompat
import export.ExportHook
import java.util.concurrent.TimeUnit
import ly.img.android.Event
import ly.img.android.Product
import ly.img.android.pesdk.backend.model.constant.ExportMode
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.widgets.ChoiceOverlay
import ly.img.android.pesdk.ui.widgets.MessageOverlay
import ly.img.android.pesdk.utils.BackgroundTasks
import ly.img.android.pesdk.utils.DurationFormatter
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3.type.IMGLYJsonWriter
import media.UriStreams
import resources.R
import app.videoclip.EditorResult
import support.PermissionRequest

/**
 * Subclasses can override the open methods to change the layout, the exit flow, the export
 * decision or how the result leaves the editor.
 */
open class EditorActivity : UiActivityHelper() {

  /**
   * Default layout, returned by getLayoutResId unless a subclass overrides it.
   */
  @LayoutRes
  private var layoutResId: Int = R.layout.editor_activity

  /**
   * Both are set in initViews; reading either before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var rootView: View
  private lateinit var menuState: UiStateMenu

  /**
   * Index of the next entry of menuItems that showNextMenuItem will open; it only ever increases.
   */
  private var menuIndex: Int = 0

  /**
   * Built once, on first access, in a fixed order: forced trim or composition tool, then transform
   * tool, then the configured initial tool. For example, ForceTrim.ALWAYS with a licensed
   * composition tool and an initial tool gives two entries in that order.
   */
  private val menuItems: List<String> by lazy {
    ArrayList<String>().apply {
      try {
        if (stateHandler.isLicensed(Event.TRIM)) {
          // Lazy, so the tool list is only read when a forced-trim branch actually adds it. With a
          // composition licence it prefers the composition id from the tool list, then the trim
          // id, then the literal composition id; without it, always the trim id.
          val compositionTool: String? by lazy {
            val uiConfigMainMenu = stateHandler[UiConfigMainMenu::class]
            val toolList = uiConfigMainMenu.toolList

            if (stateHandler.isLicensed(Event.COMPOSITION)) {
              toolList.findById("imgly_tool_composition")?.toolId
                ?: toolList.findById("imgly_tool_trim")?.toolId
                ?: "imgly_tool_composition"
            } else {
              "imgly_tool_trim"
            }
          }


          val trimSettings = stateHandler[TrimSettings::class]

          when (trimSettings.forceTrimMode) {
            TrimSettings.ForceTrim.ALWAYS -> compositionTool?.let { add(it) }
            TrimSettings.ForceTrim.IF_NEEDED -> {
              val originalSourceInfo = stateHandler[VideoState::class]

              // Strictly greater: a video exactly as long as maximumTrimLength gets no forced
              // tool.
              if (originalSourceInfo.videoDuration > trimSettings.maximumTrimLength) {
                compositionTool?.let { add(it) }
              }
            }
            else -> Unit
          }
        }
      } catch (e: NoClassDefFoundError) {
        // Ignore if the trim classes are not available
      }

      // Each block catches NoClassDefFoundError on its own, so missing trim classes do not stop
      // the transform check.
      try {
        if (stateHandler.isLicensed(Event.TRANSFORM)) {
          val uiConfigAspect = stateHandler[UiConfigAspect::class]
          when (uiConfigAspect.getToolVisibility()) {
            UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS -> add(UiConfigMainMenu.transformToolName)
            UiConfigAspect.ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
              val transformSettings = stateHandler.getSettingsModel(TransformSettings::class.java)
              // The transform tool is only forced here while the crop does not match the
              // configured aspect.
              if (transformSettings.hasUnmatchedCrop()) add(UiConfigMainMenu.transformToolName)
            }
            else -> Unit
          }
        }
      } catch (e: NoClassDefFoundError) {
        // Ignore if the transform classes are not available
      }

      // The initial tool always comes last, so forced tools open before it.
      stateHandler[UiConfigMainMenu::class]
        .initialTool?.let { add(it) }
    }
  }

  /**
   * One task instance is reused for every export request; ExportStateTask itself refuses to start
   * while an export is running.
   */
  private var exportTask: ThreadUtils.WorkerRunnable = ExportStateTask("startExport${System.identityHashCode(null)}", this)

  /**
   * Returns true unless the source is a video whose trimmed length is below minimalVideoLength.
   * Example: a trim of 2 s against a 3 s minimum returns false. The blocking alert is tried first;
   * if it was not shown, an overlay offers the composition tool. Both cases return false, so no
   * export is queued.
   */
  private fun checkVideoDuration(): Boolean {
    val loadState = stateHandler[LoadState::class]
    if (loadState.sourceType === LoadState.SourceType.VIDEO) {
      val trimSettings = stateHandler[TrimSettings::class]
      val trimDuration = trimSettings.trimLength
      if (trimDuration < trimSettings.minimalVideoLength) {
        if (!showVideoTooShortAlert(false)) {
          ChoiceOverlay(this)
            .setListener { accept ->
              if (accept) {
                // Opens the composition tool so the user can add clips and reach the minimum
                // length.
                menuState.replaceToolById("imgly_tool_composition")
              }
            }
            .showWithLabels(
              rootView,
              getString(R.string.pesdk_editor_title_trimTooShortAlert),
              getString(
                R.string.pesdk_editor_text_trimTooShortAlert,
                DurationFormatter.format(
                  trimSettings.minimalVideoLength,
                  TimeUnit.NANOSECONDS
                )
              ),
              getString(R.string.pesdk_editor_button_trimTooShortAlertConfirm),
              getString(R.string.pesdk_editor_button_trimTooShortAlertCancel))
        }

        return false
      }
    }
    return true
  }


  /**
   * The settings dump and source URI are read before stateHandler.release(), then the CANCELED
   * result goes through deliverResult before the activity finishes.
   */
  private fun finishWithCanceledResult() {
    val loadSettings = stateHandler[LoadSettings::class]
    val resultBuilder =
      EditorResult.Builder(EditorResult.ResultStatus.CANCELED)

    resultBuilder.setProduct(stateHandler.product)
    resultBuilder.setSourceUri(loadSettings.source)
    resultBuilder.setSettingsList(stateHandler.createSettingsListDump())

    stateHandler.release()

    deliverResult(resultBuilder)
    finish()
  }

  protected open fun queueExportTask() {
    try {
      // A false check means an overlay is already on screen, so nothing is queued.
      if (checkVideoDuration()) {
        ThreadUtils.getWorker().addTask(exportTask)
      }
    } catch (e: NoClassDefFoundError) {
      // Ignore if the trim classes are not available
    }
  }

  /**
   * Delegates to showVideoTooShortAlert and discards whether an alert appeared.
   */
  open fun checkVideoTooShort() {
    showVideoTooShortAlert(true)
  }

  //  ######################################
  //    UI
  //  ######################################

  @Suppress("KDocMissingDocumentation")
  override fun onBackPressed() {
    // Back presses are ignored while a choice overlay is visible. On the main menu panel they
    // close the editor flow; on other panels a cancelable one is cancelled and any other is
    // accepted.
    if (!ChoiceOverlay.isShowing(rootView)) {
      if (menuState.getActivePanel() is MenuToolPanel) {
        menuState.onCloseClicked()
      } else {
        if (menuState.getActivePanel().isCancelable()) {
          menuState.onCancelClicked()
        } else {
          menuState.onAcceptClicked()
        }
      }
    }
  }

  @Suppress("KDocMissingDocumentation")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    prepareActivity()
    // Runs after prepareActivity; rootView and menuState stay unset until it returns.
    initViews()
  }

  @Suppress("KDocMissingDocumentation")
  override fun onPause() {
    super.onPause()
    try {
      // Failures here are swallowed so that the save operation and background tasks still pause.
      stateHandler[SmartStickerConfig::class].pauseUpdates()
    } catch (e: NoClassDefFoundError) {
      // Ignore if smart stickers are not available
    } catch (e: Exception) {
    }
    // Resume runs these steps in reverse order: background tasks, the save operation, then smart sticker updates.
    RoxSaveOperation.onEditorPaused()
    BackgroundTasks.getInstance().pause()
  }

  @Suppress("KDocMissingDocumentation")
  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<String>, grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwards results so requests made through PermissionRequest receive their answers.
    PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  @Suppress("KDocMissingDocumentation")
  override fun onResume() {
    super.onResume()
    BackgroundTasks.getInstance().resume()
    RoxSaveOperation.onEditorResumed()
    try {
      stateHandler[SmartStickerConfig::class].resumeUpdates()
    } catch (e: NoClassDefFoundError) {
      // Ignore if smart stickers are not available
    } catch (e: Exception) {
    }
  }

  /**
   * When the platform says a rationale should be shown, only a toast appears. Otherwise the user
   * is offered the app's system settings page, where the permission can be granted by hand.
   */
  protected open fun requestWriteStoragePermission() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Toast.makeText(this, getString(R.string.pesdk_editor_text_storagePermissionRationale), Toast.LENGTH_LONG).show()
    } else {
      ChoiceOverlay(this)
        .setListener { accepted ->
          if (accepted) {
            val settings = Intent()
            settings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A "package" URI for this app's own name makes the settings screen open on this app's
            // details.
            settings.data = Uri.fromParts("package", packageName, null)
            startActivity(settings)
          }
        }
        .showWithLabels(
          rootView,
          getString(R.string.pesdk_editor_title_storagePermissionAlert),
          getString(R.string.pesdk_editor_text_storagePermissionAlert),
          getString(R.string.pesdk_editor_button_openSettings),
          getString(R.string.pesdk_editor_button_storagePermissionCancel)
        )
    }
  }

  @LayoutRes
  protected open fun getLayoutResId(): Int {
    return layoutResId
  }

  open fun initViews() {
    val uiConfigTheme = stateHandler[UiConfigTheme::class]
    // The theme is set before setContentView so the layout is inflated with it.
    setTheme(uiConfigTheme.getTheme())
    setContentView(getLayoutResId())

    // Falls back to the window's decor view when the layout has no editor_root_view, so overlays
    // always have a parent.
    rootView = findViewById<View>(R.id.editor_root_view) ?: window.decorView

    menuState = stateHandler[UiStateMenu::class]

    // Registers this activity so the state handler can deliver its events here.
    stateHandler.registerEventListener(this)
  }

  protected open fun lockMenu() {
    menuState.leaveTool(false)
  }

  protected open fun unlockMenu() {
    menuState.leaveTool(true)
  }

  /**
   * Without changes the editor closes at once with a CANCELED result. Otherwise an overlay asks
   * first, with a video or photo message chosen by the default product.
   */
  protected open fun confirmExit() {
    if (stateHandler.hasChanges()) {
      ChoiceOverlay(this).setListener { accepted ->
        if (accepted) {
          finishWithCanceledResult()
        }
      }.showWithLabels(
        rootView,
        message = getString(
          if (getDefaultProduct() == Product.VESDK) {
            R.string.pesdk_editor_text_closeVideoEditorAlert
          } else {
            R.string.pesdk_editor_text_closePhotoEditorAlert
          }
        ))
    } else {
      finishWithCanceledResult()
    }
  }

  protected open fun clearSelectedLayer(layerListSettings: LayerListSettings) {
    // Passing null selects no layer.
    layerListSettings.selectLayer(null)
  }

  protected open fun closeEditor() {
    finish()
  }

  /**
   * Without a broadcast action, the onStateHandlerReady hook runs and then the export mode decides
   * whether to render. When nothing is rendered, the source URI is passed as both source and
   * result with exported false, giving DONE_WITHOUT_EXPORT. With a broadcast action, the mode is
   * not read and only ExportHook.onExport runs inside the export callback.
   */
  private fun performExport(stateHandler: StateHandler) {
    var shouldExport = false
    val editorSaveState = stateHandler[EditorSaveState::class]

    if (resultBroadcastAction == null) {
      onStateHandlerReady(stateHandler)
      shouldExport = when (stateHandler[SaveSettings::class].exportMode) {
        ExportMode.EXPORT_ALWAYS -> true
        ExportMode.EXPORT_ONLY_SETTINGS_LIST -> false
        // The false argument is passed unchanged to hasExportChanges.
        ExportMode.EXPORT_IF_NECESSARY -> editorSaveState.hasExportChanges(false)
      }

      if (!shouldExport) {
        val sourceUri = stateHandler[LoadSettings::class].source
        startExport(sourceUri, sourceUri, false)
      }
    }

    if (resultBroadcastAction != null || shouldExport) {
      // The first callback asks for storage permission; the second runs the hook and, when
      // rendering, the actual export.
      editorSaveState.export(this,
        { requestWriteStoragePermission() },
        {
          ExportHook.onExport(this, stateHandler, resultBroadcastAction, resultBroadcastPermission)
          if (shouldExport) {
            // Signals export start before rendering; ResultSavingTask signals the finish on the
            // main thread.
            stateHandler[ProgressState::class].notifyExportStart()
            editorSaveState.exportWithCallback(this) { _, sourceUri, resultUri ->
              startExport(sourceUri, resultUri, true)
            }
          }
        }
      )
    }
  }

  /**
   * Opens menuItems[menuIndex] and advances the index. Past the end getOrNull yields null and the
   * call does nothing. Example: with [composition, transform], the first call opens composition,
   * the second transform, and the third nothing.
   */
  protected open fun showNextMenuItem() {
    menuItems.getOrNull(menuIndex)?.let { toolId ->
      menuState.replaceToolById(toolId)
      menuIndex++
    }
  }

  open fun deliverResult(result: EditorResult.Builder) {
    // With a broadcast action set, the result is sent as a broadcast instead of an activity result
    if (resultBroadcastAction != null) {
      val intent = result.getIntent()
      intent.action = resultBroadcastAction
      sendBroadcast(intent, resultBroadcastPermission)
    } else {
      // Statuses other than these three leave the activity result untouched.
      when (result.getStatus()) {
        EditorResult.ResultStatus.CANCELED -> setResult(Activity.RESULT_CANCELED, result.getIntent())

        EditorResult.ResultStatus.EXPORT_DONE,
        EditorResult.ResultStatus.DONE_WITHOUT_EXPORT -> {
          setResult(Activity.RESULT_OK, result.getIntent())
        }
        else -> {
        }
      }
    }
  }

  /**
   * Returns true only when it shows the blocking alert: the product is VESDK, the source is a
   * video, the whole video is shorter than the minimum, and adding clips is unavailable. Example:
   * a 2 s video, a 3 s minimum and no composition licence shows the alert, and accepting it closes
   * the editor as cancelled. Callers use true to skip their own overlay.
   */
  open fun showVideoTooShortAlert(showAlert: Boolean): Boolean {
    if (getDefaultProduct() != Product.VESDK) return false

    val loadState = stateHandler[LoadState::class]
    if (!loadState.hasVideoSource()) return false

    val trimSettings = stateHandler[TrimSettings::class]
    val originalSourceInfo = stateHandler[VideoState::class]
    val minimumLength = trimSettings.minimalVideoLength

    return if (originalSourceInfo.videoDuration < minimumLength) {
      val licensedComposition = try {
        val composition = stateHandler[UiConfigComposition::class]
        stateHandler.isLicensed(Event.COMPOSITION) && composition.getAllowAddVideoClips()
      } catch (e: NoClassDefFoundError) {
        false
      }

      if (!licensedComposition) {
        val title = getString(R.string.pesdk_editor_title_videoTooShortAlert)
        val message = getString(
          R.string.pesdk_editor_text_videoTooShortAlert,
          DurationFormatter.format(minimumLength, TimeUnit.NANOSECONDS)
        )
        MessageOverlay(this)
          .setListener { accept ->
            if (accept) {
              finishWithCanceledResult()
            }
          }
          .show(title, message, rootView)
        true
      } else {
        false
      }
    } else {
      // source is OK
      false
    }
  }

  /**
   * Acknowledging this alert always closes the editor with a CANCELED result.
   */
  open fun showSomethingWentWrongAlert() {
    val title = getString(R.string.pesdk_editor_title_somethingWentWrongAlert)
    val message = getString(R.string.pesdk_editor_text_somethingWentWrongAlert)
    MessageOverlay(this)
      .setListener { accept ->
        if (accept) {
          finishWithCanceledResult()
        }
      }
      .show(title, message, rootView)
  }

  /**
   * Empty by default; only performExport calls it, and only when no broadcast action is set.
   */
  open fun onStateHandlerReady(stateHandler: StateHandler) {
  }

  /**
   * Returning false keeps the editor open: the state is not marked settled and nothing is
   * delivered, though the export-finish progress event still fires.
   */
  open fun shouldSendResult(result: EditorResult): Boolean {
    return true
  }

  open fun startExport(
    sourceUri: Uri?,
    resultUri: Uri?,
    exported: Boolean) {
    val taskName = "OnResultSaving${System.identityHashCode(null)}"
    // The task is started directly with execute(), not queued on the shared worker.
    ResultSavingTask(taskName, exported, this, sourceUri, resultUri).execute()
  }

  private inner class ResultSavingTask(
    taskName: String,
    private val exported: Boolean,
    private val activity: EditorActivity,
    private val sourceUri: Uri?,
    private val resultUri: Uri?) : ThreadUtils.WorkerRunnable(taskName) {

    override fun run() {
      // exported picks the status: true gives EXPORT_DONE, false gives DONE_WITHOUT_EXPORT.
      val resultBuilder = EditorResult.Builder(
          if (exported) {
            EditorResult.ResultStatus.EXPORT_DONE
          } else {
            EditorResult.ResultStatus.DONE_WITHOUT_EXPORT
          }
      )
      resultBuilder.setSettingsList(activity.stateHandler.createSettingsListDump())
      // The settings document, where the save settings ask for it.
      activity.stateHandler[SaveSettings::class].serializationUri?.let { uri ->
        UriStreams.openOutputStream(uri)?.use { IMGLYJsonWriter.writerJson(PESDKFile.create(activity.stateHandler.settingsList).toMap(), it) }
      }
      resultBuilder.setSourceUri(sourceUri)
      resultBuilder.setResultUri(resultUri)

      // Asked on the worker thread, before any main-thread work.
      val shouldSendResult = activity.shouldSendResult(resultBuilder.result)

      if (shouldSendResult) {
        activity.stateHandler[EditorShowState::class].markSettled()
      }

      // Progress updates, result delivery and finish run on the main thread.
      ThreadUtils.runOnMainThread {
        activity.stateHandler[ProgressState::class].notifyExportFinish()

        if (shouldSendResult) {
          activity.deliverResult(resultBuilder)
          activity.finish()
        }
      }
    }
  }

  private inner class ExportStateTask(
    taskName: String,
    private val activity: EditorActivity) : ThreadUtils.WorkerRunnable(taskName) {

    override fun run() {
      val stateHandler = activity.stateHandler
      val editorSaveState = stateHandler[EditorSaveState::class]

      // A second request during an export only logs, so two exports never run at once.
      if (editorSaveState.isExporting) {
        Log.e("Editor", "Still in export")
      } else {
        activity.performExport(stateHandler)
      }
    }
  }

}
