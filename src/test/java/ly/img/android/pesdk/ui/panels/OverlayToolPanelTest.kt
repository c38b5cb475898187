/*
 * Registers one overlay asset, sets a two-entry overlay list (none and the test overlay), then
 * builds the overlay panel from its ToolPanelOption and lays it out at 1080 by 400. After timed
 * main-thread work has run, the slider's alpha is checked. A pick must leave OverlaySettings at
 * OverlayOption.NONE with NORMAL blending, and the export operation stack must name
 * RoxOverlayOperation.
 */
package ly.img.android.pesdk.ui.panels

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import app.model.OverlayOption
import entity.OverlayEntity
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.OperationStacks
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOverlayOperation
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.option.ToolPanelOption
import resources.R
import java.time.Duration

/** The overlay tool, opened as UiStateMenu would open imgly_tool_overlay, behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class OverlayToolPanelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val stateHandler = StateHandler(context, SettingsList())

    @Test
    fun theOverlayToolListsTheOverlaysNoneHidesTheSliderAndAPickIsRefusedByTheLicence() {
        // The asset carries MULTIPLY blending and intensity 0.7, yet after the refused pick the
        // settings still report NORMAL.
        stateHandler[AssetConfig::class].addConfigs(
            OverlayOption("imgly_overlay_test", ImageSource.create(R.drawable.imgly_icon_tool_overlay), BlendMode.MULTIPLY, 0.7f)
        )
        stateHandler[UiConfigOverlay::class].setOverlays(arrayListOf(
            OverlayEntity("imgly_overlay_none", R.string.pesdk_overlay_category_list, null),
            OverlayEntity("imgly_overlay_test", R.string.pesdk_overlay_category_list, ImageSource.create(R.drawable.imgly_icon_tool_overlay))
        ))
        // Built the way the menu builds a tool: the first ToolPanelOption with this id,
        // constructed with the session.
        val option = stateHandler[AssetConfig::class].getOrCreateAssetList(ToolPanelOption::class.java).first { it.assetId == "imgly_tool_overlay" }
        val panel = option.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler)
        assertTrue(panel is OverlayToolPanel)
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 400)
        val list = view.findViewById<HorizontalListView>(R.id.overlayListView)
        // Two rows, one per OverlayEntity.
        assertEquals(2, list.adapter!!.itemCount)

        // With no overlay set ("none"), the intensity slider is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, view.findViewById<SeekSlider>(R.id.seekSlider).alpha)

        // Row 1 is the test overlay.
        list.getChildAt(1).performClick()
        val settings = stateHandler[OverlaySettings::class]
        assertSame(OverlayOption.NONE, settings.overlayOption)
        assertEquals(BlendMode.NORMAL, settings.blendMode)
        // The overlay that the settings hold is laid over the photo in the chain.
        assertTrue(RoxOverlayOperation::class.java.name in OperationStacks.exportStack)
    }
}
