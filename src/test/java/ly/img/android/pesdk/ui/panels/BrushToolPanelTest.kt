/*
 * Runs a full EditorActivity with native graphics on a blank 400 by 300 PNG and drives the brush
 * panel by hand: the panel is attached to the activity's session, touch events go to the preview,
 * and the painting's chunks are checked after each drag. Photo points are mapped to view points
 * through the canvas transformation, so drags land on the photo wherever it is drawn. Asynchronous
 * steps are awaited with settle, which idles the main looper and polls a condition. Finally,
 * accept starts the export, and a BrushSettings subclass records what each non-preview render saw.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import app.videoclip.EditorResult
import editor.layer.BrushLayer
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.views.EditorPreview
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import render.RenderRequest
import resources.R
import java.io.File

/** The brush tool on a 400 x 300 photo, opened at its panel: the licence refuses the tool in the menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushToolPanelTest {
    /**
     * lateinit because the intent carries a settings list that is only built inside the test;
     * closeEditor tears it down.
     */
    private lateinit var editor: ActivityController<EditorActivity>
    /**
     * The activity's preview view, looked up after setup; drag sends its touch events here.
     */
    private lateinit var preview: EditorPreview

    /** The brush settings, whose layer counts the chunks that each export render finds. */
    class CountingBrushSettings : BrushSettings() {
        /**
         * One entry per non-preview render: the number of paint chunks at that moment.
         */
        val exportedChunks = mutableListOf<Int>()

        /**
         * Overriding createLayer makes the session's brush layer this counting subclass.
         */
        override fun createLayer() = object : BrushLayer(settingsList, this@CountingBrushSettings) {
            override fun onRender(requested: RenderRequest) {
                super.onRender(requested)
                // Preview renders are skipped, so only export renders are counted.
                if (!requested.isPreview) exportedChunks += painting.paintChunks.size
            }
        }
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 seconds in
     * total; it returns as soon as done() is true and returns silently on timeout, so a missed
     * wait shows up as a failed assertion afterwards.
     */
    private fun settle(done: () -> Boolean) {
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @After
    fun closeEditor() {
        // Only a live activity is paused, stopped and destroyed.
        if (!editor.get().isDestroyed) editor.pause().stop().destroy()
        // Then waits up to about 10 seconds for every GlThread to end, so one test's GL thread
        // does not carry into the next.
        for (wait in 0 until 200) if (Thread.getAllStackTraces().keys.any { it is GlThread }) Thread.sleep(50) else break
    }

    /** A drag of one finger over the preview through the photo's points [points]. */
    private fun drag(vararg points: FloatArray) {
        // All events share one down time, so they form a single gesture.
        val downTime = SystemClock.uptimeMillis()
        points.forEachIndexed { index, point ->
            val onView = point.copyOf().also { editor.get().stateHandler[EditorShowState::class].getCanvasTransformation().apply { mapPoints(it) }.recycle() }
            // The first point puts the finger down, the last lifts it and any between move it, so
            // a single point would send only a down.
            val action = when (index) {
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Event times go up by 20 ms per point from the down time.
            val event = MotionEvent.obtain(downTime, downTime + index * 20L, action, onView[0], onView[1], 0)
            preview.dispatchTouchEvent(event)
            event.recycle()
            // Idling after each event runs posted work before the next event is sent.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun thePanelPaintsStrokesOnThePhotoUndoesTheLastAndTheExportRendersThem() {
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        // A blank bitmap is enough, because only its 400 by 300 size matters for the photo
        // coordinates.
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val target = File.createTempFile("result", ".png").apply { deleteOnExit() }
        // The settings list gives the load source and the save target, and creates
        // CountingBrushSettings so that the session uses that class.
        val settingsList = SettingsList().apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(photo)
            getOrCreateSettings(SaveSettings::class.java).apply {
                saveLocation = SaveLocation.USER_URI
                userUri = Uri.fromFile(target)
            }
            getOrCreateSettings(CountingBrushSettings::class.java)
        }
        // setup takes the activity through create, start, resume and visible before the test
        // continues.
        editor = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra(EditorResult.ExtraNames.settingsListExtra, settingsList)).setup()
        val stateHandler = editor.get().stateHandler
        preview = editor.get().findViewById(ly.img.android.R.id.ly_img_editor_preview_view_id_internal)
        // The preview's surface comes from Robolectric's fake holder; sending surfaceChanged at
        // the view's size lets rendering begin.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(1, preview.width, preview.height)
        // No touch is sent until the photo is loaded and has been previewed.
        settle { stateHandler[EditorShowState::class].readyAndPreviewed }

        // The cast relies on the session using the CountingBrushSettings instance created in the
        // settings list.
        val brushSettings = stateHandler[BrushSettings::class] as CountingBrushSettings
        val panel = BrushToolPanel(stateHandler)
        val panelView = LayoutInflater.from(editor.get()).inflate(panel.getLayoutResource(), null)
        panel.onAttached(editor.get(), panelView)
        // Attaching the panel puts the brush into edit mode and adds its settings to the layer
        // list; selecting the layer happens later, and settle waits for it.
        assertTrue(brushSettings.isInEditMode)
        assertTrue(brushSettings in stateHandler[LayerListSettings::class].layerSettingsList)
        settle { brushSettings.layerOrNull.let { it is BrushLayer && it.isSelected } }

        // A zig-zag is one stroke, its points relative to the photo, with the default colour and size.
        drag(floatArrayOf(40f, 30f), floatArrayOf(120f, 270f), floatArrayOf(200f, 30f), floatArrayOf(280f, 270f))
        // The same list is read again after the later drags, so it must reflect each new or
        // removed stroke.
        val chunks = brushSettings.painting.paintChunks
        assertEquals(1, chunks.size)
        val stroke = chunks[0]
        assertEquals(4, stroke.points.pointCount)
        // Point 1 was (120, 270) on the 400 by 300 photo: 120 / 400 = 0.3 and 270 / 300 = 0.9, so
        // points are stored relative to the photo's width and height.
        assertArrayEquals(floatArrayOf(0.3f, 0.9f), stroke.points.getPoint(1), 0.01f)
        assertEquals(stateHandler[UiConfigBrush::class].brushColor, stroke.brush.color)
        // The size is a double, compared within 1e-6.
        assertEquals(0.05, stroke.brush.size, 1e-6)
        assertTrue(stroke.isFinished())

        // A stroke in another colour is a second chunk; undo removes it.
        stateHandler[UiConfigBrush::class].withDefaultBrushColor(0xFFE75050.toInt())
        // A horizontal drag across the middle of the photo, using the colour just set.
        drag(floatArrayOf(200f, 150f), floatArrayOf(250f, 150f), floatArrayOf(300f, 150f))
        assertEquals(listOf(2, 0xFFE75050.toInt()), listOf(chunks.size, chunks[1].brush.color))
        panelView.findViewById<View>(R.id.brushUndoButton).performClick()
        assertEquals(listOf(stroke), chunks.toList())

        // A drag that starts outside the photo paints nothing and says why.
        drag(floatArrayOf(-20f, 150f), floatArrayOf(40f, 150f), floatArrayOf(100f, 150f))
        // The drag starts at x = -20, left of the photo, so no chunk is added even though its
        // later points fall inside.
        assertEquals(1, chunks.size)
        assertEquals(editor.get().getString(R.string.pesdk_brush_toast_out_of_stage), ShadowToast.getTextOfLatestToast())

        // The export renders the painting.
        panel.onBeforeDetach(panelView, false)
        stateHandler[UiStateMenu::class].onAcceptClicked()
        // Waits up to about 10 seconds for the activity to start finishing after the export.
        settle { editor.get().isFinishing }
        // Every export render must have found exactly one chunk: the first stroke, which remains
        // after the undo and the refused drag.
        assertTrue(brushSettings.exportedChunks.isNotEmpty() && brushSettings.exportedChunks.all { it == 1 })
    }
}
