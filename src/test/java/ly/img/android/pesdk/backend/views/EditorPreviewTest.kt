/*
 * Starts EditorActivity on a blank 400 x 300 PNG, gives its preview view a surface and waits with
 * settle until the photo is shown and loaded; closeEditor tears the activity down after each test.
 * MarkLayer records its name in rendered each time a frame renders it, and reports its attachment
 * and whether a touch falls in its area. Through it, tests see render order, selection and
 * detaching. Touches are built as MotionEvents on a fake event clock from photo points mapped to
 * the view, and dispatched straight to the preview.
 */
package ly.img.android.pesdk.backend.views

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import app.model.Sticker
import app.videoclip.EditorResult
import editor.layer.TextLayer
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.layer.base.Layer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import render.RenderRequest
import java.io.File
import java.util.Collections
import java.util.concurrent.FutureTask

/** The live preview of the editor, opened on a 400 x 300 photo behind the licence check, the export while it is shown, background removal and a layer tool's drag. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorPreviewTest {
    /**
     * Set by openEditor, which every test calls first; closeEditor relies on it.
     */
    private lateinit var editor: ActivityController<EditorActivity>
    private lateinit var stateHandler: StateHandler
    private lateinit var preview: EditorPreview

    /** The names of the layers in the order that the frames render them. */
    private val rendered: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /**
     * Layers given here go into the SettingsList before the activity starts, so they arrive with
     * the intent extra rather than as additions to a running editor.
     */
    private fun openEditor(vararg layers: AbsLayerSettings) {
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val settingsList = SettingsList().apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(photo)
            layers.forEach(getOrCreateSettings(LayerListSettings::class.java)::addLayer)
        }
        // setup() takes the activity through create, start and resume and makes it visible, with
        // the settings list as its extra.
        editor = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra(EditorResult.ExtraNames.settingsListExtra, settingsList)).setup()
        stateHandler = editor.get().stateHandler
        preview = editor.get().findViewById(ly.img.android.R.id.ly_img_editor_preview_view_id_internal)
        // The host gives the view its window surface.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(1, preview.width, preview.height)
        // Ready means shown and previewed, with LoadState no longer marked as changed. settle does
        // not fail on time-out, so each test's own asserts catch a missed state.
        settle { stateHandler[EditorShowState::class].readyAndPreviewed && !stateHandler[LoadState::class].isChanged }
    }

    /** Lets the GL thread draw the frames that are asked for, and the main thread take their events, until [done] (10 s at most). */
    private fun settle(done: () -> Boolean) {
        // done is checked after each idle and before each sleep; the loop ends quietly after 200
        // rounds of 50 ms.
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @After
    fun closeEditor() {
        // Runs after each test, including failed ones, and needs editor to be set.
        editor.pause().stop().destroy()
    }

    @Test
    fun openingTheEditorRendersThePhotoThroughTheChainOnTheGlThread() {
        openEditor()
        val showState = stateHandler[EditorShowState::class]
        val renderThreads = Collections.synchronizedSet(mutableSetOf<Thread>())
        // The set is synchronized because the event may arrive on the rendering thread.
        showState.addCallback { if (it == "EditorShowState.PREVIEW_RENDERED") renderThreads += Thread.currentThread() }

        assertTrue(showState.readyAndPreviewed)
        // The canvas holds the photo at its size, and the load operation has drawn it.
        assertEquals(Rect(0, 0, 400, 300), showState.getImageRect())
        assertFalse(stateHandler[LoadState::class].isChanged)
        // The first frame came during openEditor, before this callback existed; refresh asks for
        // another frame so the callback sees one.
        preview.refresh()
        settle { renderThreads.isNotEmpty() }
        // isNotEmpty is checked again because settle also returns on time-out; every recorded
        // thread must be a GlThread.
        assertTrue(renderThreads.isNotEmpty() && renderThreads.all { it is GlThread })
    }

    @Test
    fun theQuickOptionRendersThePhotoThroughTheSegmentationModuleAskedOnceUndoFollowsAndWithoutTheModuleItIsDisabled() {
        openEditor()
        val settings = stateHandler[BackgroundRemovalSettings::class]
        val state = stateHandler[BackgroundRemovalState::class]
        val options = stateHandler[UiConfigMainMenu::class].quickOptionsList
        val menu = editor.get().findViewById<HorizontalListView>(resources.R.id.quickOptionList)
        // Clicks the option's item, found by using its index in the options list as the adapter
        // position, then idles so the click's posted work runs.
        fun click(type: Int) {
            menu.findViewHolderForAdapterPosition(options.indexOfFirst { it.type == type })!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val removal = options.first { it.type == MenuToolPanel.REMOVE_BACKGROUND }
        // The option is enabled and not selected before any click.
        assertTrue(removal.isEnabled && !removal.isSelected)

        click(MenuToolPanel.REMOVE_BACKGROUND)
        assertTrue(settings.removeBackground && removal.isSelected)
        // Waits for the segmentation answer to arrive on the state.
        settle { state.photoWithoutBackground != null }
        // The stand-in module answers with the photo that it was given.
        val answer = state.photoWithoutBackground!!
        // The answer has the photo's 400 x 300 size.
        assertEquals(listOf(400, 300), listOf(answer.width, answer.height))

        // The second click turns removal off again.
        click(MenuToolPanel.REMOVE_BACKGROUND)
        assertFalse(settings.removeBackground || removal.isSelected)
        var frames = 0
        // Counts only frames rendered from here on, so the wait after the undo needs a new frame.
        stateHandler[EditorShowState::class].addCallback { if (it == "EditorShowState.PREVIEW_RENDERED") frames++ }
        click(MenuToolPanel.UNDO)
        assertTrue(settings.removeBackground && removal.isSelected)
        settle { frames > 0 }
        // The chain rendered the module's answer again, without asking the module a second time.
        assertSame(answer, state.photoWithoutBackground)

        // Marking the module unsupported disables the option once the main looper runs.
        state.isSupported = false
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(removal.isEnabled)
        click(MenuToolPanel.REMOVE_BACKGROUND)
        // The click on the disabled option changes nothing: removeBackground stays true from the
        // undo.
        assertTrue(settings.removeBackground)
    }

    @Test
    fun anExportsGlThreadEndingLeavesTheRunningPreviewsGlObjectsAlive() {
        openEditor()
        // The GL thread that draws the running preview.
        val previewThread = ThreadUtils.getGlThread()!!
        // Runs block on the preview's GL thread and waits on the FutureTask until its result is
        // back. GL objects must be made and read on the thread that holds their context.
        fun <T> onPreviewThread(block: () -> T): T = FutureTask(block).also { task -> previewThread.queueEvent { task.run() } }.get()
        val texture = onPreviewThread { GlImageTexture() }
        // The texture id is read on that thread before the export's thread runs.
        val made = onPreviewThread { texture.textureId }

        var exportThread: Thread? = null
        // Records the thread that runs the block.
        GlOperation.runOnGlThread { exportThread = Thread.currentThread() }
        // `?.isAlive != false` is true while the thread is unknown or still alive, so this waits
        // up to 200 rounds of 50 ms for it to start and end.
        for (wait in 0 until 200) if (exportThread?.isAlive != false) Thread.sleep(50) else break
        assertFalse(exportThread!!.isAlive)
        // The preview's texture was neither deleted nor made again.
        assertEquals(made, onPreviewThread { texture.textureId })
    }

    /**
     * A layer that draws nothing: it adds its name to rendered on each render and answers touches
     * by its area.
     */
    private inner class MarkLayer(stateHandler: StateHandler, val name: String, val area: RectF) : GlSimpleLayer(stateHandler) {
        var attachedToView = false
        override fun initialize() = true
        override fun onRender(requested: RenderRequest) {
            rendered += name
        }
        /**
         * True when the first pointer falls in area. area is in photo coordinates, as the taps
         * below show by mapping photo points through onView.
         */
        override fun onTouch(event: LayerCanvas) = event.getPosition(0).let { area.contains(it[0], it[1]) }
        override fun isMovable() = false
        override fun setBounds(bounds: Rect) {}
        /**
         * attachedToView follows the UI attach and detach calls, which the tests poll.
         */
        override fun onAttachedToUI(stateHandler: StateHandler) {
            attachedToView = true
        }
        override fun onDetachedFromUI(stateHandler: StateHandler) {
            attachedToView = false
        }
    }

    private inner class MarkLayerSettings(val name: String, val area: RectF) : AbsLayerSettings() {
        /**
         * Gives the settings a MarkLayer with the same name and area.
         */
        override fun createLayer(): Layer = MarkLayer(settingsList, name, area)
    }

    /**
     * A fake event clock shared by all touches of a test: each touch adds 10 ms, a down stamps
     * downTime, and a tap adds 1000 ms after its up.
     */
    private var downTime = 0L
    private var eventTime = 0L

    /** Hands the preview a touch of fingers at [points] (on the view). */
    private fun touch(action: Int, vararg points: FloatArray) {
        eventTime += 10
        if (action == MotionEvent.ACTION_DOWN) downTime = eventTime
        // Pointer ids run 0, 1, … in the order of the points, and each pointer is a finger.
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coordinates = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it][0]; y = points[it][1]; pressure = 1f; size = 1f } }
        // downTime and eventTime are in ms; metaState and buttonState are 0, both precisions 1,
        // and device, edge flags, source and flags 0.
        val event = MotionEvent.obtain(downTime, eventTime, action, points.size, properties, coordinates, 0, 0, 1f, 1f, 0, 0, 0, 0)
        preview.dispatchTouchEvent(event)
        // The event is recycled after dispatch, and the main looper is idled so the preview's
        // posted work runs before the next step.
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(point: FloatArray) {
        touch(MotionEvent.ACTION_DOWN, point)
        touch(MotionEvent.ACTION_UP, point)
        // The 1000 ms gap keeps one tap from pairing with the next into a double tap. The double
        // tap below uses touch, with events 10 ms apart.
        eventTime += 1000
    }

    /** Where the point [x], [y] of the photo is on the view. */
    private fun onView(x: Float, y: Float) = floatArrayOf(x, y).also {
        // The canvas transformation maps photo points to the view; it is obtained, so it is
        // recycled after use.
        val canvas = stateHandler[EditorShowState::class].getCanvasTransformation()
        canvas.mapPoints(it)
        canvas.recycle()
    }

    /** Two fingers on the view, [distance] apart about the centre, moved by [dx]. */
    private fun fingers(distance: Float, dx: Float = 0f) = arrayOf(
        floatArrayOf(preview.width / 2f - distance / 2 + dx, preview.height / 2f),
        floatArrayOf(preview.width / 2f + distance / 2 + dx, preview.height / 2f)
    )

    @Test
    fun twoFingersZoomAndPanInBoundsATapSelectsTheLayerUnderItADoubleTapIsTold() {
        openEditor()
        val showState = stateHandler[EditorShowState::class]
        val layerList = stateHandler[LayerListSettings::class]
        // left covers photo x 0 to 200 and right covers 100 to 300. right is added last, so it is
        // the top layer where the two overlap.
        val left = MarkLayerSettings("left", RectF(0f, 0f, 200f, 300f))
        val right = MarkLayerSettings("right", RectF(100f, 0f, 300f, 300f))
        layerList.addLayer(left)
        layerList.addLayer(right)
        // Waits until the upper layer is attached to the view.
        settle { (right.layer as MarkLayer).attachedToView }
        val events = mutableListOf<String>()
        showState.addCallback { events += it }

        // A tap selects the topmost layer under it, or none.
        tap(onView(50f, 150f))
        assertSame(left, layerList.selectedLayer)
        // 150 lies in both areas, and the upper layer wins.
        tap(onView(150f, 150f))
        assertSame(right, layerList.selectedLayer)
        // 350 lies past both areas, which end at 300, so nothing is selected.
        tap(onView(350f, 150f))
        assertEquals(null, layerList.selectedLayer)
        // Taps 1000 ms apart are not taken as a double tap.
        assertFalse("EditorShowState.LAYER_DOUBLE_TAPPED" in events)
        val point = onView(350f, 150f)
        // Down, up, down, up on the same point, 10 ms apart, make the double tap.
        touch(MotionEvent.ACTION_DOWN, point)
        touch(MotionEvent.ACTION_UP, point)
        touch(MotionEvent.ACTION_DOWN, point)
        touch(MotionEvent.ACTION_UP, point)
        assertTrue("EditorShowState.LAYER_DOUBLE_TAPPED" in events)

        // Pinching zooms between the fitted scale and 30 times it.
        val fitted = showState.getScale()
        // The first finger goes down 50 px left of the centre.
        touch(MotionEvent.ACTION_DOWN, fingers(100f)[0])
        // The second finger's down carries pointer index 1 in the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *fingers(100f))
        // 200 / 100 gives a factor of 2.
        touch(MotionEvent.ACTION_MOVE, *fingers(200f))
        assertEquals(fitted * 2, showState.getScale(), 0.001f)
        // A factor of 1000 is held at 30 times the fitted scale.
        touch(MotionEvent.ACTION_MOVE, *fingers(100_000f))
        assertEquals(fitted * 30, showState.getScale(), 0.001f)
        // A factor of 0.01 is held at the fitted scale.
        touch(MotionEvent.ACTION_MOVE, *fingers(1f))
        assertEquals(fitted, showState.getScale(), 0.001f)
        // Back to 200 px apart before lifting, so the pan below starts from twice the fitted
        // scale.
        touch(MotionEvent.ACTION_MOVE, *fingers(200f))
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *fingers(200f))
        touch(MotionEvent.ACTION_UP, fingers(200f)[0])

        // Dragging far to the right moves the photo only until its left edge reaches the view's.
        touch(MotionEvent.ACTION_DOWN, fingers(200f)[0])
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), *fingers(200f))
        // Both fingers move 1000 px right at the same spacing, which is a pan: the scale is
        // unchanged.
        touch(MotionEvent.ACTION_MOVE, *fingers(200f, dx = 1000f))
        assertEquals(fitted * 2, showState.getScale(), 0.001f)
        // Photo x 0 maps to view x 0 within half a pixel, so the left edge is pinned.
        assertEquals(0f, onView(0f, 150f)[0], 0.5f)
    }

    @Test
    fun layersAreAttachedAndCombinedInListOrderUntilRemoved() {
        openEditor()
        val layerList = stateHandler[LayerListSettings::class]
        val below = MarkLayerSettings("below", RectF())
        // These layers have empty areas, so they take no touches.
        val above = MarkLayerSettings("above", RectF())

        layerList.addLayer(below)
        layerList.addLayer(above)
        // Waits until a frame renders the upper layer; by then both layers are attached.
        settle { "above" in rendered }
        assertTrue((below.layer as MarkLayer).attachedToView && (above.layer as MarkLayer).attachedToView)
        // The first frame that renders the upper layer renders the lower one just before it.
        assertEquals(listOf("below", "above"), synchronized(rendered) { rendered.indexOf("above").let { rendered.subList(it - 1, it + 1).toList() } })

        // Cleared on the GL thread after the frames asked for so far, so the frames drawn from
        // then on are the ones that the removal asks for.
        FutureTask { rendered.clear() }.also { ThreadUtils.getGlThread()!!.queueEvent(it::run) }.get()
        // Removal detaches the layer, and later frames render only the upper one.
        layerList.removeLayer(below)
        settle { rendered.isNotEmpty() }
        assertFalse((below.layer as MarkLayer).attachedToView)
        // distinct is used because several frames may render the upper layer.
        assertEquals(listOf("above"), synchronized(rendered) { rendered.distinct() })
    }

    @Test
    fun theLicenceHoldsATextHandedInIsNotDrawnAndTheToolsOfRefusedFeaturesDoNotOpen() {
        // A text layer whose renderer only records "text" instead of drawing.
        val text = object : TextLayerSettings(TextStickerConfig("Hi", Paint.Align.LEFT, UiConfigText.defaultFontItems()[0].font, Color.WHITE, 0)) {
            override fun createRenderer(): TextLayer = this.let { settings ->
                object : TextLayer(settingsList!!, settings) {
                    override fun onRender(requested: RenderRequest) {
                        rendered += "text"
                    }
                }
            }
        }
        // Both layers are handed in with the settings list; the MarkLayer shows that frames have
        // rendered.
        openEditor(text, MarkLayerSettings("above", RectF()))
        settle { "above" in rendered }
        // Frames rendered the marker but never the text.
        assertFalse("text" in rendered)

        val menu = stateHandler[UiStateMenu::class]
        // Each push is refused, so the menu is still at its root.
        for (tool in listOf("imgly_tool_transform", "imgly_tool_sticker_selection", "imgly_tool_text", "imgly_tool_text_design", "imgly_tool_trim")) menu.pushToolById(tool)
        assertTrue(menu.isRootMenu)
    }

    @Test
    fun whileTheStickerOptionsAreOpenAOneFingerDragMovesTheStickerSnappedToTheCentreLine() {
        openEditor()
        // A sticker made from a drawable of the SDK.
        val sticker = ImageStickerLayerSettings(Sticker("square", ImageSource.create(ly.img.android.pesdk.R.drawable.imgly_icon_add)))
        // The sticker is added and selected before the panel is attached.
        stateHandler[LayerListSettings::class].apply { addLayer(sticker); selectLayer(sticker) }
        // The options, behind the licence, are attached as the tool container would.
        val options = StickerOptionToolPanel(stateHandler)
        val view = LayoutInflater.from(editor.get()).inflate(options.getLayoutResource(), null)
        // The layout is inflated with no parent and attached by hand.
        options.onAttached(editor.get(), view)

        // from the sticker's centre (200, 150) to 3 pixels right of the centre line, 50 up
        touch(MotionEvent.ACTION_DOWN, onView(200f, 150f))
        touch(MotionEvent.ACTION_MOVE, onView(203f, 100f))
        touch(MotionEvent.ACTION_UP, onView(203f, 100f))
        // x 203 is 3 px from the centre line at 200, half of 400, and snaps to it, giving 0.5. y
        // is not snapped: it stays at 100 over 300.
        assertEquals(0.5, sticker.stickerX, 1e-6)
        assertEquals(100.0 / 300, sticker.stickerY, 1e-6)
        options.onBeforeDetach(view, false)
        // Detaching the panel returns the canvas to its default mode.
        assertTrue(stateHandler[EditorShowState::class].hasCanvasMode(EditorShowState.DEFAULT_CANVAS_MODE))
    }
}
