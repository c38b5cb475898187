/*
 * Drives the transform tool inside an EditorActivity started by Robolectric on a generated 640×480
 * photo. The tests check crop rectangles, rotation and flip, a round mask, corner dragging and the
 * size of the exported file. openTransformTool starts the activity with load, aspect and save
 * settings and signals a preview surface. It then waits until the editor is ready and previewed,
 * and finally inflates the panel into the content view and attaches it by hand. settle pumps the
 * main looper with short sleeps so background work can finish. export detaches the panel, accepts
 * the editor and decodes the PNG written to the user URI. close tears the activity down and waits
 * for GL threads to end before the next test.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.CropAsset
import app.videoclip.EditorResult
import editor.layer.CropOverlayLayer
import entity.AspectEntity
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CropMaskSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.views.EditorPreview
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.LayerCanvas
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import resources.R
import java.io.File

/** The transform tool on a 640×480 photo whose top-left quarter is red and the rest blue. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformToolPanelTest {
    /**
     * Set only by openTransformTool, so every test calls that first; the getters below read
     * through it on each access.
     */
    private lateinit var editor: ActivityController<EditorActivity>
    private val activity get() = editor.get()
    private val menu get() = activity.stateHandler[UiStateMenu::class]
    private val transformSettings get() = activity.stateHandler[TransformSettings::class]
    private lateinit var panel: TransformToolPanel
    private lateinit var panelView: View
    /**
     * The file the save settings point at; export decodes it.
     */
    private val target = File.createTempFile("result", ".png").apply { deleteOnExit() }
    private val photo = File.createTempFile("photo", ".png").apply {
        deleteOnExit()
        // 640×480 with a red 320×240 top-left quarter and blue elsewhere, written as PNG at
        // quality 100.
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            for (x in 0 until 320) for (y in 0 until 240) setPixel(x, y, Color.RED)
        }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Opens the editor on the photo and, as the guided start asks, the transform tool. */
    private fun openTransformTool() {
        val settingsList = SettingsList().apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(photo)
            getOrCreateSettings(UiConfigAspect::class.java).toolVisibility = UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS
            getOrCreateSettings(SaveSettings::class.java).apply {
                // Saving goes to the target file's URI, which export reads back.
                saveLocation = SaveLocation.USER_URI
                userUri = Uri.fromFile(target)
            }
        }
        // setup runs the activity through create, start and resume.
        editor = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra(EditorResult.ExtraNames.settingsListExtra, settingsList)).setup()
        val preview = activity.findViewById<EditorPreview>(ly.img.android.R.id.ly_img_editor_preview_view_id_internal)
        // The preview's callbacks are told a surface of the preview's own size has changed.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(1, preview.width, preview.height)
        // Waits until the show state reports ready and previewed, for at most about 4 s.
        settle { activity.stateHandler[EditorShowState::class].readyAndPreviewed }
        // The guided start's transform step and the menu stay behind the licence check, which refuses: the test starts at the panel.
        assertFalse(menu.activePanel is TransformToolPanel)
        // The menu must still be at its root after asking for the transform tool, so the panel is
        // built by hand below.
        menu.replaceToolById(UiConfigMainMenu.transformToolName)
        assertTrue(menu.isRootMenu)
        panel = TransformToolPanel(activity.stateHandler)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Added to the activity's content so that activity.findViewById reaches the panel's
        // buttons and aspect list.
        panelView = LayoutInflater.from(activity).inflate(panel.getLayoutResource(), content, false).also { content.addView(it) }
        panel.onAttached(activity, panelView)
        settle()
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 20 ms, about 4 s in all. The first
     * 20 rounds always run even if done is already true. On timeout it returns silently, leaving
     * the caller's asserts to fail.
     */
    private fun settle(done: () -> Boolean = { true }) {
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (wait >= 20 && done()) return
            Thread.sleep(20)
        }
    }

    /** Clicks the row of the crop list that shows [id]. */
    private fun pick(id: String) {
        val list = activity.findViewById<HorizontalListView>(R.id.aspectListView)
        val adapter = list.adapter as ly.img.android.pesdk.ui.adapter.OptionListAdapter
        // first throws if no row has the id.
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as item.CropItem).getId() == id }
        list.scrollToPosition(position)
        // A 4000 px layout after scrolling gives the chosen position a view holder, which the !!
        // below requires.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 4000, list.measuredHeight)
        // The click goes to the row's content holder, then settle lets the crop update.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.contentHolder).performClick()
        settle()
    }

    /** Leaves the tool and accepts the editor, and reads the exported image. */
    private fun export(): Bitmap {
        // Detach in the container's order, onBeforeDetach before onDetached, before accepting the
        // editor.
        panel.onBeforeDetach(panelView, false)
        panel.onDetached()
        settle()
        menu.onAcceptClicked()
        // The file is read only after the activity is finishing, for at most about 4 s.
        settle { activity.isFinishing }
        return BitmapFactory.decodeFile(target.path)
    }

    /**
     * The pooled rect is copied into a list of left, top, right, bottom and then recycled.
     */
    private fun cropRect() = transformSettings.obtainCropRect().run { listOf(left, top, right, bottom).also { recycle() } }

    @After
    fun close() {
        // Waits up to about 10 s (200 × 50 ms) for every GlThread to end.
        if (!activity.isDestroyed) editor.pause().stop().destroy()
        for (wait in 0 until 200) if (Thread.getAllStackTraces().keys.any { it is GlThread }) Thread.sleep(50) else break
    }

    @Test
    fun theTransformPanelShowsTheCropOverlay() {
        openTransformTool()
        // The overlay is the layer of the transform settings while the tool is open.
        assertTrue(transformSettings.layerOrNull is CropOverlayLayer)
    }

    @Test
    fun aCropRowWithoutAnImageSourceShowsItsThumbnailInsteadOfTheAspect() {
        openTransformTool()
        val list = activity.findViewById<HorizontalListView>(R.id.aspectListView)
        (list.adapter as OptionListAdapter).setList(listOf(object : AspectEntity("imgly_crop_4_3") {
            override fun createThumbnail(size: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }))
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.getChildAt(0)
        // The icon shows and the aspect image is hidden.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.iconView, R.id.aspectImage).map { row.findViewById<View>(it).visibility })
    }

    @Test
    fun oneToOneCropsACentredSquareAndTheExportHasItsSizeWithNoMask() {
        openTransformTool()
        pick("imgly_crop_1_1")
        // On 640×480 the largest 1:1 crop has side 480, centred: left (640 − 480) / 2 = 80, right
        // 80 + 480 = 560, top 0, bottom 480.
        assertEquals(listOf(80f, 0f, 560f, 480f), cropRect())
        val result = export()
        assertEquals(listOf(480, 480), listOf(result.width, result.height))
    }

    @Test
    fun rotateTurnsTheImageAndItsCropAQuarterAndFlipMirrorsThem() {
        openTransformTool()
        assertTrue(activity.findViewById<View>(R.id.rotateButton).performClick())
        assertEquals(90f, transformSettings.rotation)
        // In image coordinates the crop becomes 480 wide and 640 tall, centred on the image centre
        // (320, 240): x 320 ± 240 = 80..560 and y 240 ± 320 = −80..560.
        assertEquals(listOf(80f, -80f, 560f, 560f), cropRect())
        // The overlay sits on the shown, turned image: the crop in the canvas is the image's rect mapped to it.
        val show = activity.stateHandler[EditorShowState::class]
        // The image rect is mapped through the canvas transformation, and the matrix is recycled
        // afterwards.
        val shown = show.getCanvasTransformation().run { android.graphics.RectF(0f, 0f, 640f, 480f).also { mapRect(it); recycle() } }
        // Compared as short strings.
        assertEquals(shown.toShortString(), android.graphics.RectF(show.getCropRectInCanvas()).toShortString())
        pick("imgly_crop_16_9")
        activity.findViewById<View>(R.id.flipButton).performClick()
        settle()
        // Turned a quarter and then mirrored as shown: the image is flipped and turned three quarters.
        assertEquals(listOf(270f, true), listOf(transformSettings.rotation, transformSettings.isHorizontalFlipped))
        val (left, top, right, bottom) = cropRect()
        // The 16:9 ratio holds within 0.01.
        assertEquals(16f / 9f, (right - left) / (bottom - top), 0.01f)
        activity.findViewById<View>(R.id.rotateButton).performClick()
        settle()
        // A further quarter turn from 270 wraps to 0.
        assertEquals(0f, transformSettings.rotation)
        val result = export()
        // 480 × 9 / 16 = 270, so the export is 270 wide and 480 tall.
        assertEquals(listOf(270, 480), listOf(result.width, result.height))
    }

    @Test
    fun theRoundMaskClearsTheCropOutsideACircleOfItsSmallerHalfSide() {
        openTransformTool()
        // The round mask as a fixed-size avatar crop: the export is scaled to its 200×200.
        activity.stateHandler[AssetConfig::class].addConfigs(CropAsset("imgly_crop_mask_round", 200, 200, isCropped = true, hasFixedSize = true))
        pick("imgly_crop_mask_round")
        // The crop is the centred 480×480 square and is marked cropped.
        assertEquals(listOf(true, 480f, 480f), transformSettings.obtainCropRect().run { listOf(transformSettings.cropAssetCopy.isCropped, width(), height()) })
        // The mask radius is 240, half of the 480 side, and the target size is the asset's
        // 200×200.
        assertEquals(listOf(240, 200, 200), listOf(activity.stateHandler[CropMaskSettings::class].radius, transformSettings.targetSize.width, transformSettings.targetSize.height))
        // The export is scaled down to the 200×200 target.
        assertEquals(listOf(200, 200), export().run { listOf(width, height) })
    }

    @Test
    fun draggingACornerOfTheOverlayChangesTheCropAndKeepsTheAspect() {
        openTransformTool()
        pick("imgly_crop_1_1")
        val layer = transformSettings.layer as CropOverlayLayer
        // The crop rect mapped into canvas coordinates, where the overlay receives touches.
        val display = transformSettings.transformRect(geometry.FloatRect.obtain(), activity.stateHandler[EditorShowState::class].getCanvasTransformation())
        val time = SystemClock.uptimeMillis()
        // Every event shares one timestamp and is passed through an identity matrix, so its x and
        // y are canvas coordinates.
        fun touch(action: Int, x: Float, y: Float) = layer.onMotionEvent(LayerCanvas.from(MotionEvent.obtain(time, time, action, x, y, 0), geometry.TransformMatrix.obtain()))
        // The top-left corner is pressed, moved by a quarter of the width and an eighth of the
        // height, then released.
        touch(MotionEvent.ACTION_DOWN, display.left, display.top)
        touch(MotionEvent.ACTION_MOVE, display.left + display.width() / 4, display.top + display.height() / 8)
        touch(MotionEvent.ACTION_UP, display.left + display.width() / 4, display.top + display.height() / 8)
        val (left, top, right, bottom) = cropRect()
        // The crop shrinks below 470 px and stays square within 1 px.
        assertTrue(right - left < 470f)
        assertEquals(right - left, bottom - top, 1f)
        // The opposite corner stays at right 560 and bottom 480.
        assertEquals(560f, right, 0.01f)
        assertEquals(480f, bottom, 0.01f)
    }
}
