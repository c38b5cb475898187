package ly.img.android.pesdk.ui.panels

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import editor.layer.TextLayer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import render.RequestBuilder
import resources.R
import text.TextRenderer
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO

/** The text tool, behind the licence check of the main menu (at the panel that it opens). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextToolPanelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val stateHandler = StateHandler(context, SettingsList())
    private val menuState = stateHandler[UiStateMenu::class]
    private val layers = stateHandler[LayerListSettings::class]

    /** The view of [panel], attached as the tool container does. */
    private fun attach(panel: AbstractToolPanel): View {
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view
    }

    private fun enterText(text: String, tool: AbstractToolPanel = TextToolPanel(stateHandler)) {
        val view = attach(tool)
        view.findViewById<EditText>(R.id.textInput).setText(text)
        view.findViewById<View>(R.id.acceptTextButton).performClick()
    }

    private fun View.clickOption(list: Int, index: Int) = findViewById<HorizontalListView>(list).getChildAt(index).performClick()

    @Test
    fun fromTheMenuTheTextToolsAddANewTextAndWithTheSelectedOneInEditModeTheyEditIt() {
        // the options of each new text, accepted: the tool container detaches them
        fun leave(options: AbstractToolPanel) = options.onBeforeDetach(attach(options), false)
        fun texts() = layers.layerSettingsList.mapNotNull { (it as? TextLayerSettings)?.stickerConfig?.text ?: (it as? TextDesignLayerSettings)?.text }.sorted()

        enterText("Hello")
        leave(TextOptionToolPanel(stateHandler))
        enterText("World")
        // the options' edit, over the options of the new text
        attach(TextOptionToolPanel(stateHandler))
        enterText("Hi")
        assertEquals(listOf("Hello", "Hi"), texts())

        enterText("one", TextDesignToolPanel(stateHandler))
        leave(TextDesignOptionToolPanel(stateHandler))
        enterText("two", TextDesignToolPanel(stateHandler))
        enterText("three", TextDesignToolPanel(stateHandler))
        assertEquals(listOf("Hello", "Hi", "one", "three"), texts())
    }

    @Test
    fun aTextIsAddedDrawnSelectedAndEditedByItsOptionsAndAnEmptyTextAddsNone() {
        enterText("  ")
        assertTrue(layers.layerSettingsList.none { it is TextLayerSettings })

        enterText("Hello")
        val textLayer = layers.selectedLayer as TextLayerSettings
        assertTrue(textLayer in layers.layerSettingsList)
        assertEquals("Hello", textLayer.stickerConfig.text)
        // the options, the font and the colour tools stay behind the licence check: the test builds their panels
        assertFalse(menuState.activePanel is TextOptionToolPanel)

        // the layer draws the text in its colour
        val bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)
        val renderer = TextRenderer().apply { setTextCached("Hello", true); updateLayout() }
        Canvas(bitmap).apply { scale(0.1f, 0.1f) }.also { (textLayer.layer as TextLayer).drawText(it, textLayer.stickerConfig, renderer.renderPool.worker) }
        val pixels = IntArray(600 * 300).also { bitmap.getPixels(it, 0, 600, 0, 0, 600, 300) }
        assertTrue(pixels.any { it == Color.WHITE })

        // align cycles left, centre, right, left
        val options = attach(TextOptionToolPanel(stateHandler))
        val aligns = (0 until 3).map { options.clickOption(R.id.optionsList, 4); textLayer.stickerConfig.align }
        assertEquals(listOf(Paint.Align.CENTER, Paint.Align.RIGHT, Paint.Align.LEFT), aligns)

        // the font panel sets a font, the colour panel a colour
        attach(TextFontToolPanel(stateHandler)).clickOption(R.id.optionsList, 2)
        assertEquals(stateHandler[UiConfigText::class].fontList[2].font, textLayer.stickerConfig.font)
        attach(TextForegroundColorToolPanel(stateHandler)).clickOption(R.id.optionsList, 3)
        assertEquals(0xFFE75050.toInt(), textLayer.stickerConfig.foregroundColor)

        // delete removes the layer, undo brings it back; the history's events enable undo, not redo
        stateHandler[HistoryState::class].save(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), stateHandler[UiConfigText::class].quickOptionList.filter { it.type >= 11 }.map { it.isEnabled })
        options.clickOption(R.id.quickOptionList, 1)
        assertFalse(textLayer in layers.layerSettingsList)
        options.clickOption(R.id.quickOptionList, 3)
        assertTrue(textLayer in layers.layerSettingsList)
        assertSame(textLayer, layers.layerSettingsList.first { it is TextLayerSettings })
    }

    @Test
    fun aTextAsksForItsPaintingOnItsFirstLoad() {
        enterText("Hello")
        var redraws = 0
        object : TextLayer(stateHandler, layers.selectedLayer as TextLayerSettings) {
            override fun requestCacheRedraw(forceRedraw: Boolean) {
                redraws++
            }
        }.setBounds(Rect(0, 0, 1080, 1920))
        assertEquals(1, redraws)
    }

    /** Legacy graphics, whose surfaces give a canvas to the texture of the cache. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun aTextLoadedBeforeItsLayersGlSetupIsPaintedOnceTheLayerIsSetUpAndRenderedForThePreview() {
        enterText("Hello")
        // an 800 x 600 photo loaded and fitted to a stage of its size (the worker takes its size,
        // then the main thread fits it), and the editor's view, bound to the test's state handler
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo)
        stateHandler[LoadSettings::class].source = Uri.fromFile(photo)
        val showState = stateHandler[EditorShowState::class].setStageSize(0, 0, 800, 600)
        stateHandler[LoadState::class].load()
        CountDownLatch(1).also { done -> object : ThreadUtils.WorkerRunnable("loaded") { override fun run() = done.countDown() }.execute() }.await()
        shadowOf(Looper.getMainLooper()).idle()
        val view = EditorView(object : ContextWrapper(context), StateHandlerProvider {
            override val stateHandler = this@TextToolPanelTest.stateHandler
        })
        showState.setView(view)
        var painted = false
        val textLayer = object : TextLayer(stateHandler, layers.selectedLayer as TextLayerSettings) {
            override fun drawText(canvas: Canvas, stickerConfig: TextStickerConfig, worker: TextRenderer.WorkerSafe) {
                super.drawText(canvas, stickerConfig, worker)
                painted = true
            }
        }
        // attached, and loaded (setBounds) from the show state
        textLayer.attachToUI()
        textLayer.onShowStateChanged(showState)

        // the GL thread sets the layer up in its first preview render
        val glThread = ThreadUtils.acquireGlThread()
        glThread.queueEvent { textLayer.render(RequestBuilder.obtain()) }
        for (wait in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (painted) break
            Thread.sleep(50)
        }
        ThreadUtils.releaseGlThread()
        assertTrue(painted)
    }
}
