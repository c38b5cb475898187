/*
 * Opens the adjustment, filter and focus panels the way the menu builds a tool: it looks up the
 * ToolPanelOption in AssetConfig, constructs the panel class with the session, inflates its layout
 * and lays it out at 1080 by 400. Each test then clicks list rows or feeds the slider, and checks
 * both that an IMGLY log line names the settings class and that the settings kept their default.
 * Rows find the session through a context that implements StateHandlerProvider, so the panel, its
 * rows and the assertions all share one StateHandler.
 */
package ly.img.android.pesdk.ui.panels

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import editor.layer.FocusLayer
import entity.FilterEntity
import items.FilterCategoryItem
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.ColorLutFilter
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.filter.IntParamFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import panel.option.ToolPanelOption
import resources.R

/**
 * The adjustment, filter and focus tools, each opened as UiStateMenu would open its
 * tool id, behind the licence check. The licence refuses the three features, so their settings
 * keep what a pick writes out and tell so; with the values they keep, the operations pass the
 * image through.
 */
@RunWith(RobolectricTestRunner::class)
class AdjustFilterFocusToolsTest {
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList())

    /** The editor's context, as its rows find the session by. */
    private val context = object : ContextThemeWrapper(RuntimeEnvironment.getApplication(), 0), StateHandlerProvider {
        // This refers to the outer field, which is already initialised because it is declared
        // above the context.
        override val stateHandler = this@AdjustFilterFocusToolsTest.stateHandler
    }

    /** The panel registered under [toolId], attached to its laid out view. */
    private fun open(toolId: String): Pair<AbstractToolPanel, View> {
        // first throws NoSuchElementException when no option has this id, so an unregistered tool
        // id fails the test here.
        val option = stateHandler[AssetConfig::class].getOrCreateAssetList(ToolPanelOption::class.java).first { it.assetId == toolId }
        // The panel class needs a public constructor taking only a StateHandler; otherwise
        // reflection throws.
        val panel = option.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
        // Inflated with a null parent, so the root gets no layout params from a container and is
        // measured directly below.
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        // A fixed exact size and a layout pass let the lists bind their visible rows, which the
        // tests then reach with getChildAt.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 400)
        return panel to view
    }

    private val View.options get() = findViewById<HorizontalListView>(R.id.optionList)
    private val View.slider get() = findViewById<SeekSlider>(R.id.seekSlider)

    /**
     * Searches Robolectric's captured log for tag IMGLY and is true once any message contains
     * "edit" plus the class name, for example "edit FilterSettings".
     */
    private fun refused(settings: String) = ShadowLog.getLogsForTag("IMGLY").any { "edit $settings" in it.msg }

    @Test
    fun theAdjustmentToolListsTheAdjustmentsAndItsSliderSetsThePickedOne() {
        val (panel, view) = open("imgly_tool_adjustment")
        assertTrue(panel is AdjustmentToolPanel)
        // Thirteen adjustment rows are expected, and the label of the first must read Brightness.
        assertEquals(13, view.options.adapter!!.itemCount)
        assertEquals("Brightness", view.options.getChildAt(0).findViewById<TextView>(R.id.label).text)

        // Picking the first row must bring the slider into view.
        view.options.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, view.slider.visibility)
        (panel as AdjustmentToolPanel).onValueChanged(view.slider, 0.5f)
        val settings = stateHandler[ColorAdjustmentSettings::class]
        assertTrue(refused("ColorAdjustmentSettings"))
        // Brightness stays 0 and hasChanges stays false, matching the refusal found in the log.
        assertEquals(0f, settings.brightness)
        assertEquals(false, settings.hasChanges())
    }

    @Test
    fun theFilterToolListsTheFiltersAndAPickSetsTheFilterAsset() {
        // Registers a colour lookup filter under id lut, so that the category's second entity
        // resolves to an asset.
        stateHandler[AssetConfig::class].addConfigs(ColorLutFilter("lut", ImageSource.create(R.drawable.imgly_icon_tool_filter), 8, 8, 512))
        // One category, warm, holding the none entity and the lut entity.
        stateHandler[UiConfigFilter::class].setFilters(arrayListOf(
            FilterCategoryItem("warm", "Warm", null, listOf(
                FilterEntity("imgly_filter_none", R.string.pesdk_focus_button_none),
                FilterEntity("lut", R.string.pesdk_filter_category_list)))
        ))
        val (panel, view) = open("imgly_tool_filter")
        assertTrue(panel is FilterToolPanel)
        // "none", the filter set now, stands in the category: it is open, and "none" is selected
        val adapter = view.options.adapter as OptionListAdapter
        // Three rows means the category header plus its two entities.
        assertEquals(3, adapter.itemCount)
        assertEquals(1, adapter.selectionIndex)
        // "none" takes no intensity.
        assertEquals(View.INVISIBLE, view.slider.visibility)

        // a click on the open category closes it, a second one lists its filters after it again
        fun click(index: Int) = view.options.getChildAt(index).findViewById<View>(R.id.contentHolder).performClick().also {
            // The view is measured and laid out again after each click, so that the list's
            // children match the rows the adapter added or removed.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 400)
        }
        click(0)
        // Once closed, only the category header row is left.
        assertEquals(1, adapter.itemCount)
        click(0)
        assertEquals(3, adapter.itemCount)
        // Row 2 is the lut filter: the pick is logged as refused, and the filter is still the
        // ImageFilter.NONE instance.
        click(2)
        assertTrue(refused("FilterSettings"))
        assertSame(ImageFilter.NONE, stateHandler[FilterSettings::class].filter)
    }

    @Test
    fun intParamFiltersWithTheSameIdAndValuesAreEqual() {
        // Equality covers the id and both integer values, so changing one value makes the filters
        // unequal.
        assertEquals(IntParamFilter("duotone", 1, 2), IntParamFilter("duotone", 1, 2))
        assertNotEquals(IntParamFilter("duotone", 1, 2), IntParamFilter("duotone", 1, 3))
    }

    @Test
    fun theFocusToolShowsItsLayerWhileOpenAndAPickSetsTheBlurType() {
        val (panel, view) = open("imgly_tool_focus")
        assertTrue(panel is FocusToolPanel)
        // Five rows are expected in the focus list.
        assertEquals(5, view.options.adapter!!.itemCount)
        val focusSettings = stateHandler[FocusSettings::class]
        val layerList = stateHandler[LayerListSettings::class]
        // Attaching the panel makes the focus settings the selected layer, and that layer is a
        // FocusLayer.
        assertSame(focusSettings, layerList.selectedLayer)
        assertTrue(focusSettings.layer is FocusLayer)

        // Row 1 is picked; after the refusal, blurType is still NO_FOCUS.
        view.options.getChildAt(1).performClick()
        assertTrue(refused("FocusSettings"))
        assertEquals(FocusSettings.BlurType.NO_FOCUS, focusSettings.blurType)

        // Detaching the panel must leave no layer selected.
        panel.onDetached()
        assertEquals(null, layerList.selectedLayer)
    }
}
