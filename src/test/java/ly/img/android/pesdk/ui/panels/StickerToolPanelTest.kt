/*
 * Exercises the sticker panels on one session that their rows reach through a StateHandlerProvider
 * context: the sticker list, the options panel with its slider and quick options, the tint colour
 * list and the tool container. The option panels are built directly, and each attach inflates the
 * layout, lays it out at 1080 by 400 and idles the main looper. Sticker layers are read back from
 * LayerListSettings, keeping only ImageStickerLayerSettings, so the tests count added, duplicated
 * or deleted stickers there. Option entries are looked up in UiConfigSticker by their type number.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.model.Sticker
import items.OptionEntity
import items.StickerCategoryItem
import items.StickerItem
import layer.StickerLayer
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateSticker
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.ui.widgets.ToolContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resources.R
import segmentation.Tristate

/** Stickers, behind the licence: from the sticker panel, which the main menu would open. */
@RunWith(RobolectricTestRunner::class)
class StickerToolPanelTest {
    /**
     * Declared before context, whose override reads this field when the object is built.
     */
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList())

    /** The editor's context, as its rows find the session by. */
    private val context = object : ContextThemeWrapper(RuntimeEnvironment.getApplication(), 0), StateHandlerProvider {
        override val stateHandler = this@StickerToolPanelTest.stateHandler
    }

    /**
     * The panel arrives already built, and the main looper is idled so that any work the attach
     * posted has run before the view is returned.
     */
    private fun attach(panel: AbstractToolPanel): View {
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 400)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * A getter, so every read filters the current layer list again.
     */
    private val stickerLayers
        get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>()

    /**
     * Two sticker assets with drawables as sources; the tests compare layers against these
     * instances.
     */
    private val circle = Sticker("circle", ImageSource.create(R.drawable.imgly_icon_add))
    private val square = Sticker("square", ImageSource.create(R.drawable.imgly_icon_horizontal_flip))

    /** The sticker list of one category: the circle and the square. */
    private fun listShapes() {
        // Registers both assets and sets one category, shapes, with the circle and the square as
        // items and the circle's source as its icon.
        stateHandler[AssetConfig::class].addConfigs(circle, square)
        stateHandler[UiConfigSticker::class].setStickerLists(listOf(StickerCategoryItem(
            "shapes", R.string.pesdk_sticker_category_list, circle.stickerSource,
            arrayListOf(StickerItem("circle", 0, circle.stickerSource), StickerItem("square", 0, square.stickerSource))
        )))
    }

    @Test
    fun aPickedStickerIsAddedAndSelectedAndItsOptionsSetOpacityFlipDuplicateAndDeleteWithUndo() {
        listShapes()
        val stickers = attach(StickerToolPanel(stateHandler)).findViewById<HorizontalListView>(R.id.stickerList)
        assertEquals(2, stickers.childCount)
        // Row 1 is the square.
        stickers.getChildAt(1).performClick()

        // single() fails unless the pick added exactly one sticker layer.
        val layer = stickerLayers.single()
        assertEquals(square, layer.currentStickerConfig)
        assertTrue(layer.isSelected)
        assertTrue(layer.layer is StickerLayer)
        // its options tool stays behind the licence check: the test builds its panel
        assertFalse(stateHandler[UiStateMenu::class].activePanel is StickerOptionToolPanel)
        val options = StickerOptionToolPanel(stateHandler)
        val optionsView = attach(options)

        val quickOptions = stateHandler[UiConfigSticker::class].quickOptionList
        // Quick options are matched on their OptionEntity type; first throws if no entry has that
        // type.
        fun quick(type: Int) = options.onItemClick(quickOptions.first { (it as OptionEntity).type == type })
        // The option of type 13 is picked, and the slider value 0.5 sent after it must set the
        // layer's opacity to 0.5.
        options.onItemClick(stateHandler[UiConfigSticker::class].optionList.first { it.type == 13 })
        options.onValueChanged(optionsView.findViewById<SeekSlider>(R.id.seekBar), 0.5f)
        assertEquals(0.5f, layer.opacity, 0f)
        // After type 3, the layer must be horizontally mirrored.
        quick(3)
        assertTrue(layer.isHorizontalMirrored)
        // Type 7 must add a second sticker layer once the main looper has run.
        quick(7)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, stickerLayers.size)
        // Type 6 must take the count back to one layer.
        quick(6)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, stickerLayers.size)
        // the undo quick option is enabled once the tools' history has a step
        stateHandler[HistoryState::class].save(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(quickOptions.first { (it as OptionEntity).type == 9 }.isEnabled)
        // Clicking the type 9 entry must bring the removed layer back, two layers again.
        quick(9)
        assertEquals(2, stickerLayers.size)
    }

    @Test
    fun theBlackEntryOfTheColorListTintsTheStickerOpaqueBlack() {
        // The layer is added and selected directly, and the tint panel then colours that selected
        // sticker.
        val layer = ImageStickerLayerSettings(circle)
        stateHandler[LayerListSettings::class].addLayer(layer)
        stateHandler[LayerListSettings::class].selectLayer(layer)
        // Row 1 of the colour list must set Color.BLACK.
        attach(StickerTintColorToolPanel(stateHandler)).findViewById<HorizontalListView>(R.id.colorList).getChildAt(1).performClick()
        assertEquals(Color.BLACK, layer.tintColor)
    }

    @Test
    fun aCoveredPanelStaysAttachedSoThatReplacePicksTheSelectedStickersImage() {
        // The tool container detaches a panel only when its tool leaves the stack: the main menu
        // (a tool that the licence opens) over the main menu.
        val container = ToolContainer(context)
        // Setting the container as an activity's content view attaches it to a window.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(container)
        val menu = stateHandler[UiStateMenu::class]
        val mainMenu = menu.activePanel
        // Pushing the main menu onto itself gives the container two children, and the covered
        // panel stays attached.
        menu.pushToolById(UiStateMenu.MAIN_TOOL_ID)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, 2), listOf(mainMenu.isAttached, container.childCount))
        // Leaving the top tool removes its view, which leaves one child, and the main menu panel
        // is still attached.
        menu.leaveTool(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, 1), listOf(mainMenu.isAttached, container.childCount))

        // The options, covered by the selection that their replace opens, keep the sticker selected.
        listShapes()
        // A circle sticker is added and selected before the options panel is attached over it.
        val layer = ImageStickerLayerSettings(circle)
        stateHandler[LayerListSettings::class].addLayer(layer)
        stateHandler[LayerListSettings::class].selectLayer(layer)
        attach(StickerOptionToolPanel(stateHandler))
        // The sticker panel is attached on top, and row 1, the square, is picked while the options
        // panel is still attached.
        attach(StickerToolPanel(stateHandler)).findViewById<HorizontalListView>(R.id.stickerList).getChildAt(1).performClick()
        // Waits up to about 2 seconds in 20 ms sleeps for the layer's sticker to change.
        for (wait in 0 until 100) if (layer.currentStickerConfig != square) Thread.sleep(20)
        // The pick must replace the selected sticker's image rather than add a layer, which leaves
        // one layer that now shows the square.
        assertEquals(listOf(square), stickerLayers.map { it.currentStickerConfig })
    }

    @Test
    fun theDefaultListShowsTheSmartStickersDrawnWithTheEditorsSession() {
        val categories = stateHandler[UiConfigSticker::class].stickerLists.filterIsInstance<StickerCategoryItem>()
        // The default lists are searched for the category with id imgly_smart_sticker_date, and it
        // is selected before the panel is attached; indexOfFirst gives -1 if the id is missing.
        stateHandler[UiStateSticker::class].selectedCategory = categories.indexOfFirst { it.getId() == "imgly_smart_sticker_date" }
        val stickers = attach(StickerToolPanel(stateHandler)).findViewById<HorizontalListView>(R.id.stickerList)
        // Seven stickers are expected in that category, and the first row's icon must hold a
        // bitmap drawn with the session taken from the context.
        assertEquals(7, stickers.adapter!!.itemCount)
        assertNotNull((stickers.getChildAt(0).findViewById<ImageView>(R.id.icon).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun removeBackgroundOfAPhotoStickerGoesThroughTheSegmentationModule() {
        // A sticker marked as supporting background removal; once added as a layer, its support
        // reads Tristate.YES.
        val photo = Sticker("photo", ImageSource.create(R.drawable.imgly_icon_add)).apply { supportsBackgroundRemoval = true }
        val layer = ImageStickerLayerSettings(photo)
        stateHandler[LayerListSettings::class].addLayer(layer)
        assertEquals(Tristate.YES, layer.backgroundRemovalSupport)
        stateHandler[LayerListSettings::class].selectLayer(layer)
        val options = StickerOptionToolPanel(stateHandler)
        attach(options)

        // The option of type 15 must switch background removal on for the layer.
        options.onItemClick(stateHandler[UiConfigSticker::class].optionList.first { it.type == 15 })
        assertTrue(layer.isRemoveBackground)
        // the stand-in module hands back what it was given
        val sticker = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // removeBackground must return the very Bitmap instance it was given.
        assertSame(sticker, layer.removeBackground(sticker))
    }
}
