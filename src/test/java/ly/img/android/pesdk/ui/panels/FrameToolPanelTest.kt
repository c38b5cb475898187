/*
 * Opens the frame panel and then the frame options panel from their registered ToolPanelOption,
 * attaching each to an inflated layout laid out at 1080 by 400, on one session. A frame pick must
 * leave FrameSettings on Frame.NONE. The options panel is then driven through its WIDTH option and
 * slider, and the test checks the width read back and that the slider is not shown.
 */
package ly.img.android.pesdk.ui.panels

import android.view.LayoutInflater
import android.view.View
import app.model.Frame
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import panel.option.ToolPanelOption
import resources.R

/** The frame tool, opened as UiStateMenu would open its tool id, behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class FrameToolPanelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val stateHandler = StateHandler(context, SettingsList())

    /**
     * Builds a tool the way the menu does: it takes the first option whose asset id equals toolId
     * and constructs it with the session, so an unknown id throws.
     */
    private fun open(toolId: String): Pair<AbstractToolPanel, View> {
        val option = stateHandler[AssetConfig::class].getOrCreateAssetList(ToolPanelOption::class.java).first { it.assetId == toolId }
        val panel = option.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 400)
        return panel to view
    }

    @Test
    fun theFrameToolListsTheFramesAndAPickIsRefusedByTheLicenceAsAreTheOptions() {
        // Registers the frame asset that the second list item names.
        stateHandler[AssetConfig::class].addConfigs(Frame("imgly_frame_test", null, 1f))
        stateHandler[UiConfigFrame::class].setFrameLists(arrayListOf(
            FrameItem("imgly_frame_none", R.string.pesdk_frame_category_list, null),
            FrameItem("imgly_frame_test", R.string.pesdk_frame_category_list, null)
        ))
        val (panel, view) = open("imgly_tool_frame")
        assertTrue(panel is FrameToolPanel)
        val list = view.findViewById<HorizontalListView>(R.id.frameListView)
        // One row per FrameItem, so two in all.
        assertEquals(2, list.adapter!!.itemCount)

        // Row 1, the test frame, is picked; the refusal leaves frameConfig on Frame.NONE.
        list.getChildAt(1).performClick()
        assertSame(Frame.NONE, stateHandler[FrameSettings::class].frameConfig)

        // The options panel is opened on the same session, where no frame is set.
        val (options, optionView) = open("imgly_tool_frame_options")
        assertTrue(options is FrameOptionToolPanel)
        // The width, opacity and replace options, and the to-front toggle between two dividers.
        assertEquals(6, optionView.findViewById<HorizontalListView>(R.id.frameOptionListView).adapter!!.itemCount)
        (options as FrameOptionToolPanel).onOption(FrameOptionToolPanel.WIDTH)
        // 0.3 is sent to the width slider, but the width read back afterwards is 0.1.
        options.onValueChanged(optionView.findViewById(R.id.seekSlider), 0.3f)
        assertEquals(0.1f, stateHandler[FrameSettings::class].frameWidth)
        // With no frame set, the slider stays hidden.
        assertEquals(View.INVISIBLE, optionView.findViewById<SeekSlider>(R.id.seekSlider).visibility)
    }
}
