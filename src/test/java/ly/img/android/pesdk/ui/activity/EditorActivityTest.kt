/*
 * Drives the editor activity through Robolectric as a host would start it, by passing a
 * SettingsList in the Intent, then checks what it shows and what it delivers back. The open helper
 * builds the settings and starts the activity. The settle helper pumps the main looper between
 * short sleeps until a condition holds. The accept helper hands the preview a surface, presses
 * accept on the main menu and waits for the activity to finish. The two shadow classes record
 * encoder presentation times and codec formats in static lists, so each video test must clear
 * those lists before it runs.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.os.Build
import android.os.Looper
import android.view.Surface
import android.widget.TextView
import app.videoclip.EditorResult
import editor.layer.TextLayer
import ly.img.android.Product
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.constant.ExportMode
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.views.EditorPreview
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar
import ly.img.android.pesdk.ui.widgets.ToolContainer
import ly.img.android.pesdk.utils.BackgroundTasks
import ly.img.android.sdk.config.Export
import ly.img.android.sdk.config.Serialization
import ly.img.android.sdk.config.Video
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileDimensions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import render.RequestBuilder
import resources.R
import ui.config.IdRes
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** The editor as its host starts it: an Intent with a SettingsList whose source is a photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorActivityTest {
    /**
     * Replaced by each call to open, so a test may open the editor more than once; close only
     * tears down the last one.
     */
    private lateinit var editor: ActivityController<EditorActivity>
    private val activity get() = editor.get()
    /**
     * Read through the activity's state handler on every access, so it always reflects the editor
     * that is open now.
     */
    private val menu get() = activity.stateHandler[UiStateMenu::class]
    /**
     * JUnit makes a new instance for each test, so every test gets its own 40 by 30 PNG. The
     * quality argument of 100 has no effect on PNG output.
     */
    private val photo = File.createTempFile("photo", ".png").apply {
        deleteOnExit()
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The settings list of the video editor (SettingsList() is the photo editor's). */
    private class VideoSettingsList : SettingsList(Product.VESDK)

    /**
     * A photo from the photo temp file is the default source, and video switches to the video
     * editor's settings list.
     */
    private fun open(source: File = photo, video: Boolean = false, configure: SettingsList.() -> Unit = {}) {
        // The configure block runs after the source is set, so a test can add or replace any
        // settings before the activity reads them.
        val settingsList = (if (video) VideoSettingsList() else SettingsList()).apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(source)
            configure()
        }
        // setup() takes the activity through create, start, resume and visible before settle lets
        // posted work run.
        editor = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra(EditorResult.ExtraNames.settingsListExtra, settingsList)).setup()
        settle()
    }

    /**
     * Runs at most 200 rounds of idling the main looper and then sleeping 20 ms, which is about 4
     * s in all. The condition is only checked from the 21st round, so every call waits at least
     * about 400 ms. If the condition never holds, the method returns without failing, and the
     * assertion that follows reports the problem.
     */
    private fun settle(done: () -> Boolean = { true }) {
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            // With the default condition, this returns after exactly 21 idles.
            if (wait >= 20 && done()) return
            Thread.sleep(20)
        }
    }

    /** Gives the preview the surface that the window makes, and lets it show the photo. */
    private fun showPreview() {
        // Looks the preview up by the library's internal view id, not by the resources R used for
        // the other views.
        val preview = activity.findViewById<EditorPreview>(ly.img.android.R.id.ly_img_editor_preview_view_id_internal)
        // Robolectric never creates the window surface, so the fake holder reports a surface at
        // the view's own width and height, with format 1.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(1, preview.width, preview.height)
        // Waits until the show state reports that it is ready and the preview has been drawn.
        settle { activity.stateHandler[EditorShowState::class].readyAndPreviewed }
    }

    /** Accepts on the main menu and waits for the editor to close. */
    private fun accept() {
        // The preview gets its surface first so that the editor has shown the photo before export
        // starts.
        showPreview()
        menu.onAcceptClicked()
        settle { activity.isFinishing }
    }

    /**
     * Returns null when no view with that id is present, so an assertion against a title fails
     * with a null value instead of throwing.
     */
    private fun overlayText(id: Int) = activity.findViewById<TextView?>(id)?.text?.toString()

    @After
    fun close() {
        // Skips teardown when a test has already destroyed the activity, for example between the
        // two opens of the back test.
        if (!activity.isDestroyed) editor.pause().stop().destroy()
    }

    @Test
    fun openingShowsThePreviewTheTitleBarAndTheMainMenuWithNoUnlicensedTool() {
        // An empty tool list in the main-menu config, while the tool container still has children,
        // means the menu shows no configured tools.
        open()
        assertNotNull(activity.findViewById<EditorPreview>(ly.img.android.R.id.ly_img_editor_preview_view_id_internal))
        assertNotNull(activity.findViewById<ImgLyTitleBar>(R.id.editor_title_bar))
        assertTrue(menu.activePanel is MenuToolPanel)
        assertTrue(activity.findViewById<ToolContainer>(R.id.editor_tool_container).childCount > 0)
        assertEquals(0, activity.stateHandler[UiConfigMainMenu::class].toolList.size)
    }

    @Test
    fun acceptExportsThePhotoWhereTheSaveSettingsSayAndDeliversTheResult() {
        // The export target is a new empty file that the editor overwrites through its URI.
        val target = File.createTempFile("result", ".png").apply { deleteOnExit() }
        open {
            getOrCreateSettings(SaveSettings::class.java).apply {
                saveLocation = SaveLocation.USER_URI
                userUri = Uri.fromFile(target)
            }
        }
        accept()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = EditorResult(shadowOf(activity).resultIntent)
        // The result carries both the untouched source and the written target, in that order.
        assertEquals(listOf(Uri.fromFile(photo), Uri.fromFile(target)), listOf(result.getSourceUri(), result.getResultUri()))
        assertNotNull(result.detachSettingsList())
        // inJustDecodeBounds reads only the size and MIME type, so the check passes for any PNG
        // that is 40 by 30, whatever its pixels are.
        val written = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(target.path, written)
        assertEquals(listOf(40, 30, "image/png"), listOf(written.outWidth, written.outHeight, written.outMimeType))
    }

    /**
     * The host's native graphics (this class's mode) make every Surface of a SurfaceTexture released
     * from its start: the shadow's nativeCreateFromSurfaceTexture answers 0, so the
     * GlCanvasTexture.lockCanvas of a text layer throws "Surface has already been released" and
     * the export renders again for ever. The legacy host's Surface takes the drawing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun anExportWithATextLayerFinishesAndTheLayerDrawsItsTextOnTheExportsGlThread() {
        val target = File.createTempFile("result", ".png").apply { deleteOnExit() }
        open { getOrCreateSettings(SaveSettings::class.java).apply { saveLocation = SaveLocation.USER_URI; userUri = Uri.fromFile(target) } }
        // The text uses the font that the text UI config gives by default, white, and left
        // aligned.
        val text = TextLayerSettings(TextStickerConfig("Hello", Paint.Align.LEFT, activity.stateHandler[UiConfigText::class].defaultFont, Color.WHITE, 0))
        // The layer is added straight to the layer list, without going through a tool panel.
        activity.stateHandler[LayerListSettings::class].addLayer(text)
        accept()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // the layer's final drawing on an export's GL thread of its own
        val drawn = FutureTask { (text.layer as TextLayer).render(RequestBuilder.obtain().apply { isPreview = false; setRegion(RectF(0f, 0f, 40f, 30f)) }) }
        // runOnGlThread runs the task on a GL thread rather than the test thread. get then blocks
        // for up to 10 s and throws if the render has not returned by then.
        GlOperation.runOnGlThread { drawn.run() }
        assertTrue(drawn.get(10, TimeUnit.SECONDS))
    }

    @Test
    fun exportingTheSettingsOnlyWritesNoFileButTheSettingsDocumentAndAnswersWithTheSource() {
        // This name is derived from the photo and never created, so its absence afterwards shows
        // that no image was written.
        val target = File(photo.parentFile, "${photo.name}.not-written.png")
        // The serialization config writes the settings document to this path beside the photo.
        val document = File(photo.parentFile, "${photo.name}.json").apply { deleteOnExit() }
        open {
            getOrCreateSettings(SaveSettings::class.java).apply {
                exportMode = ExportMode.EXPORT_ONLY_SETTINGS_LIST
                saveLocation = SaveLocation.USER_URI
                userUri = Uri.fromFile(target)
            }
            Serialization().apply { filename = document.path }.applyOn(this)
        }
        accept()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // In settings-only mode the result URI is the source photo itself.
        assertEquals(Uri.fromFile(photo), EditorResult(shadowOf(activity).resultIntent).getResultUri())
        assertFalse(target.exists())
        // The document records the source's 40 by 30 size as its image dimensions.
        assertEquals(PESDKFileDimensions(40, 30), PESDKFile.readJson(document.readText()).image)
    }

    @Test
    fun withAResultBroadcastActionTheResultGoesOutAsABroadcastWithItsPermission() {
        val target = File.createTempFile("result", ".png").apply { deleteOnExit() }
        val settingsList = SettingsList().apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(photo)
            getOrCreateSettings(SaveSettings::class.java).apply {
                saveLocation = SaveLocation.USER_URI
                userUri = Uri.fromFile(target)
            }
        }
        // This builds the activity by hand because it needs two more extras: the broadcast action
        // and the permission a receiver must hold.
        editor = Robolectric.buildActivity(EditorActivity::class.java, Intent()
            .putExtra(EditorResult.ExtraNames.settingsListExtra, settingsList)
            .putExtra(UiActivityHelper.RESULT_BROADCAST_ACTION, "app.EDITOR_RESULT")
            .putExtra(UiActivityHelper.RESULT_BROADCAST_PERMISSION, "app.permission.EDITOR_RESULT")).setup()
        val received = mutableListOf<Intent>()
        // The application holds the permission, so a broadcast sent with it reaches this receiver.
        shadowOf(activity.application).grantPermissions("app.permission.EDITOR_RESULT")
        activity.application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent }
        }, IntentFilter("app.EDITOR_RESULT"), Context.RECEIVER_EXPORTED)
        accept()
        // single() also proves that exactly one result broadcast was sent.
        assertEquals(Uri.fromFile(target), EditorResult(received.single()).getResultUri())
        assertTrue(target.length() > 0)
    }

    @Test
    fun theGuidedStartOpensNoToolThatTheLicenceRefuses() {
        open {
            // Forcing trim and always showing the aspect tool would open a tool at start, yet the
            // main menu stays active.
            getOrCreateSettings(TrimSettings::class.java).forceTrimMode = TrimSettings.ForceTrim.ALWAYS
            getOrCreateSettings(UiConfigAspect::class.java).setToolVisibility(UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS)
        }
        assertTrue(menu.activePanel is MenuToolPanel)
    }

    @Test
    fun aVideoShorterThanTheMinimumShowsThatItIsTooShortWithTheMinimumAndConfirmingCloses() {
        // the licence locks TrimSettings, so the minimum is its default of half a second
        val video = File.createTempFile("clip", ".mp4").apply { deleteOnExit() }
        // The metadata is keyed by the same data source the editor opens, so it reports a length
        // of 400 ms for the empty file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "400")
        open(video, video = true)
        assertEquals(activity.getString(R.string.pesdk_editor_title_videoTooShortAlert), overlayText(IdRes.TITLE))
        // The minimum of 500 ms appears as 0:00.5, which is longer than the 400 ms clip.
        assertEquals("The video must be at least 0:00.5 long.", overlayText(IdRes.MESSAGE))
        activity.findViewById<TextView>(IdRes.POSITIVE_BUTTON).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /** The encoder's input surface: keeps the presentation time of each frame that is drawn on it. */
    @Implements(EGLExt::class)
    class RecordingEGLExt {
        companion object {
            /**
             * Static, so it outlives a single editor. The video test clears it before opening.
             */
            val presentationTimes = CopyOnWriteArrayList<Long>()

            @JvmStatic
            @Implementation
            fun eglPresentationTimeANDROID(display: EGLDisplay?, surface: EGLSurface?, time: Long): Boolean = presentationTimes.add(time)
        }
    }

    /** The codecs: keep the format that each is configured with. */
    @Implements(MediaCodec::class)
    class RecordingMediaCodec : ShadowMediaCodec() {
        @Implementation
        override fun native_configure(keys: Array<String>, values: Array<Any>, surface: Surface?, crypto: MediaCrypto?, descrambler: Any?, flags: Int) {
            // Pairs each key with its value in the order the codec receives them and keeps one map
            // per configure call.
            formats += keys.zip(values).toMap()
            // Delegates afterwards so the stock shadow still configures the codec.
            super.native_configure(keys, values, surface, crypto, descrambler, flags)
        }

        companion object {
            val formats = CopyOnWriteArrayList<Map<String, Any>>()
        }
    }

    @Test
    @Config(shadows = [RecordingEGLExt::class, RecordingMediaCodec::class])
    fun theVideoEditorOffersNoBackgroundRemovalAndAcceptEncodesEachFrameOfTheRangeWithItsSoundAtTheConfiguredBitRate() {
        // a second of video: ten frames of 16 bytes at 10 fps, and 1.2 s of sound (44.1 kHz, stereo, 16 bit)
        val video = File.createTempFile("clip", ".mp4").apply { deleteOnExit() }
        val target = File.createTempFile("result", ".mp4").apply { deleteOnExit() }
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(video))
        // Ten frames of 16 bytes make up the 160-byte track. At 10 fps that is one second of video
        // at 32 by 24.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/raw", 32, 24).apply { setInteger(MediaFormat.KEY_FRAME_RATE, 10) }, ByteArray(160))
        ShadowMediaCodec.addDecoder("video/raw", ShadowMediaCodec.CodecConfig(16, 16) { input, out -> out.put(input) })
        // 44,100 samples times 2 channels times 2 bytes gives 176,400 bytes per second, so 211,680
        // bytes hold 1.2 s, all at a constant level of 12000.
        val sound = ByteBuffer.allocate(211_680).order(ByteOrder.LITTLE_ENDIAN)
        while (sound.hasRemaining()) sound.putShort(12000)
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", 44100, 2), sound.array())
        // Each buffer of 105,840 bytes is half the track, which is 0.6 s of sound.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(105_840, 105_840) { input, out -> out.put(input) })
        mapOf(MediaMetadataRetriever.METADATA_KEY_DURATION to "1000", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "32", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "24")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
        // Both recorders are static, so earlier runs would otherwise leave entries in them.
        RecordingEGLExt.presentationTimes.clear()
        RecordingMediaCodec.formats.clear()

        open(video, video = true) {
            // force makes the export apply the configured bit rate of 500,000, which is checked
            // later on the video/avc format.
            Export().also { it.force = true; it.video = Video().apply { bitRate = 500_000 } }.applyOn(this)
            // as a host may hand it in: the export decodes no frame of the video as a photo
            getOrCreateSettings(BackgroundRemovalSettings::class.java).removeBackground = true
            getOrCreateSettings(SaveSettings::class.java).apply {
                saveLocation = SaveLocation.USER_URI
                userUri = Uri.fromFile(target)
            }
        }
        // a video is no photo: background removal is disabled
        assertFalse(activity.stateHandler[UiConfigMainMenu::class].quickOptionsList.first { it.type == MenuToolPanel.REMOVE_BACKGROUND }.isEnabled)
        accept()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(Uri.fromFile(target), EditorResult(shadowOf(activity).resultIntent).getResultUri())
        // single fails if more than one, or no, codec was configured as the video/avc encoder.
        assertEquals(500_000, RecordingMediaCodec.formats.single { it[MediaFormat.KEY_MIME] == "video/avc" }[MediaFormat.KEY_BIT_RATE])
        // the licence locks the trim, so the range is the whole second
        assertEquals((0 until 10).map { it * 100_000_000L }, RecordingEGLExt.presentationTimes)
        // the muxer's shadow writes the samples as they come: the video track has none (no shadow
        // feeds the encoder's input surface), the sound track the second's sound
        val written = ByteBuffer.wrap(target.readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // Two 16-bit shorts make up one stereo frame, so this counts the audio frames in the
        // written file.
        val frames = written.remaining() / 2
        // One second is 44,100 frames. The range of ±256 leaves room for the codec's buffering at
        // the end of the range, while the 1.2 s track would give about 52,920.
        assertTrue("$frames frames", frames in 44100 - 256..44100 + 256)
        // The value at index frames lies in the middle of the shorts, inside the sound, and must
        // still be the constant level.
        assertEquals(12000.toShort(), written.get(frames))
    }

    @Test
    fun backClosesAtOnceWithoutAChangeAndAsksFirstAfterOne() {
        open()
        // Back with no change closes at once, with a canceled result that still carries the
        // source.
        activity.onBackPressed()
        settle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(Uri.fromFile(photo), EditorResult(shadowOf(activity).resultIntent).getSourceUri())
        // This destroys the first editor before open replaces the controller.
        editor.pause().stop().destroy()

        open()
        // A rotation counts as a change, so back now shows a dialog instead of closing.
        activity.stateHandler[TransformSettings::class].rotation = 90f
        activity.onBackPressed()
        settle()
        // The negative button keeps the editor open. The positive button on the second dialog
        // closes it.
        activity.findViewById<TextView>(IdRes.NEGATIVE_BUTTON).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        settle()
        activity.findViewById<TextView>(IdRes.POSITIVE_BUTTON).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aBrokenSourceShowsThatSomethingWentWrongAndConfirmingCloses() {
        // The file ends in .png but holds text, so it cannot be decoded as an image.
        open(File.createTempFile("broken", ".png").apply { deleteOnExit(); writeText("no image") })
        assertEquals(activity.getString(R.string.pesdk_editor_title_somethingWentWrongAlert), overlayText(IdRes.TITLE))
        activity.findViewById<TextView>(IdRes.POSITIVE_BUTTON).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun exportToTheGalleryAsksForStorageWhereThePlatformDoesAndADenialOffersTheSettings() {
        // At SDK level P, the platform needs the legacy storage permission for writing to the
        // gallery.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            open { getOrCreateSettings(SaveSettings::class.java).saveLocation = SaveLocation.GALLERY_URI }
            // This accepts without showing the preview, because only the permission request is
            // under test here.
            menu.onAcceptClicked()
            settle()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
            // Answers the recorded request with a denial for its one permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            settle()
            // The storage alert appears and the editor stays open.
            assertEquals(activity.getString(R.string.pesdk_editor_title_storagePermissionAlert), overlayText(IdRes.TITLE))
            assertFalse(activity.isFinishing)
        } finally {
            // The finally block sets the level back to 35 even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun pauseAndResumeReachSmartStickersTheSaveOperationAndBackgroundTasks() {
        open()
        val updates = mutableListOf<String>()
        // Counts only the update events among all callbacks from the smart sticker config.
        activity.stateHandler[SmartStickerConfig::class].addCallback { if (it == "SmartStickerConfig.UPDATE") updates += it }

        editor.pause()
        // Pausing the activity pauses the shared background tasks and marks background encoding as
        // running.
        assertTrue(BackgroundTasks.getInstance().isPaused)
        assertTrue(RoxSaveOperation.backgroundEncodingIsRunning())
        // Two minutes of looper time pass while paused without a single update.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES)
        assertEquals(0, updates.size)

        editor.resume()
        assertFalse(BackgroundTasks.getInstance().isPaused)
        assertFalse(RoxSaveOperation.backgroundEncodingIsRunning())
        // After resume, one minute of looper time brings exactly one update.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES)
        assertEquals(1, updates.size)
    }
}
