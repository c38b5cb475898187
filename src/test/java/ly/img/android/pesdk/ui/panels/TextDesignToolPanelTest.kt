/*
 * Tests that accepting input in the text design tool adds a text design layer, that the layer's
 * design lays the text out the same way for a given seed and differently across seeds, and that
 * the options panel switches the layer to a rotated design. It also tests that a scatter particle
 * set clips its drawing to a strip beside a width-relative inset. Every panel is built directly
 * against one shared StateHandler: its layout is inflated and onAttached is called. The tests then
 * read back what the panels wrote into the layer list settings of that handler.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import app.imageline.ImageTextLine
import app.line.Line
import app.lines.ArcLine
import app.particles.ScatterSetOne
import app.property.PseudoRandom
import app.shapes.ShapeLine
import app.textlayout.RotatedTextDesign
import app.textlayout2.StackedTextLayout
import editor.layer.TextDesignLayer
import geometry.FloatRect
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import resources.R
import text.design.SizeValue

/** The text design tool, behind the licence check of the main menu (at the panel that it opens). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignToolPanelTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One handler per test instance, shared by every panel built here, so the layer list read
     * below holds what those panels added.
     */
    private val stateHandler = StateHandler(context, SettingsList())
    private val menuState = stateHandler[UiStateMenu::class]
    private val layers = stateHandler[LayerListSettings::class]

    /**
     * Builds a fresh panel on each call, types the text and clicks accept; the panel is never
     * detached.
     */
    private fun enterText(text: String) {
        val panel = TextDesignToolPanel(stateHandler)
        val view = LayoutInflater.from(context).inflate(panel.getLayoutResource(), null)
        panel.onAttached(context, view)
        view.findViewById<EditText>(R.id.textInput).setText(text)
        view.findViewById<View>(R.id.acceptTextButton).performClick()
    }

    @Test
    fun aTextIsLaidOutInTheDesignsRowsWithItsDecorationsAsTheSeedChoosesAndAnEmptyTextAddsNone() {
        // Empty input must leave the list without any text design layer.
        enterText("")
        assertTrue(layers.layerSettingsList.none { it is TextDesignLayerSettings })

        enterText("Happy birthday to you")
        val layer = layers.selectedLayer as TextDesignLayerSettings
        assertEquals("Happy birthday to you", layer.text)
        // The design is bound to the shared handler before it is seeded or laid out.
        val design = layer.textDesign!!.apply { bindStateHandler(stateHandler) }

        /** The rows of the text laid out with [seed], as their kind and words. */
        fun arrangement(seed: Long): List<String> {
            // The seed is dispatched before layout so the rows reflect that seed; each row is
            // rendered as "ClassName:WORDS" and must have a positive height.
            design.dispatchUpdate(seed)
            return design.layout(layer.text, 1000f).rows.map { row: Line ->
                assertTrue(row.size.height > 0f)
                "${row.javaClass.simpleName}:${row.words()}"
            }
        }

        // Forty arrangements, for seeds 0 through 39.
        val arrangements = (0L until 40L).map { arrangement(it) }
        for (rows in arrangements) {
            // For every seed, the rows' words joined with spaces give the upper-cased input, so no
            // word is dropped or reordered.
            assertEquals("HAPPY BIRTHDAY TO YOU", rows.joinToString(" ") { it.substringAfter(':') })
            // one banderole at most
            assertTrue(rows.count { it.startsWith(ImageTextLine::class.java.simpleName) } <= 1)
        }
        // Seed 3 laid out again reproduces its arrangement, so the rows depend only on the seed.
        assertEquals(arrangements[3], arrangement(3L))
        // At least two of the forty arrangements differ.
        assertTrue(arrangements.distinct().size > 1)
        assertTrue(arrangements.flatten().any { it.startsWith(ImageTextLine::class.java.simpleName) })
        assertTrue(arrangements.flatten().any { it.startsWith(StackedTextLayout::class.java.simpleName) })

        // the options pick another design: the rotated one writes the words on arcs between two shapes;
        // the options tool stays behind the licence check, so the test builds its panel
        assertFalse(menuState.activePanel is TextDesignOptionToolPanel)
        val optionsPanel = TextDesignOptionToolPanel(stateHandler)
        val options = LayoutInflater.from(context).inflate(optionsPanel.getLayoutResource(), null)
        optionsPanel.onAttached(context, options)
        // Measured 4000 px wide so the option list lays out enough children for index 1 to exist.
        options.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        options.layout(0, 0, 4000, options.measuredHeight)
        // Clicking the second option replaces the layer's design, which is why textDesign is read
        // again below.
        options.findViewById<HorizontalListView>(R.id.optionsList).getChildAt(1).performClick()
        val rotated = layer.textDesign!!.apply { bindStateHandler(stateHandler) }
        assertTrue(rotated is RotatedTextDesign)
        // Each of ten seeds gives rows framed by a shape row at both ends with only arc rows
        // between.
        val rotatedArrangements = (0L until 10L).map { seed ->
            rotated.dispatchUpdate(seed)
            rotated.layout(layer.text, 1000f).rows.map { "${it.javaClass.simpleName}:${it.words()}" }
        }
        for (rows in rotatedArrangements) {
            assertEquals(ShapeLine::class.java.simpleName, rows.first().substringBefore(':'))
            assertEquals(ShapeLine::class.java.simpleName, rows.last().substringBefore(':'))
            assertTrue(rows.drop(1).dropLast(1).all { it.startsWith(ArcLine::class.java.simpleName) })
            // trim allows the framing shape rows to contribute no words to the joined text.
            assertEquals("HAPPY BIRTHDAY TO YOU", rows.joinToString(" ") { it.substringAfter(':') }.trim())
        }
        assertTrue(rotatedArrangements.distinct().size > 1)
    }

    @Test
    fun aTextDesignTakesTheEmptyBoundsOfAViewNotLaidOutYet() {
        // An empty Rect, as a view that is not laid out yet would give, passed to setBounds; the
        // test passes if this returns without throwing.
        enterText("Hi")
        ((layers.selectedLayer as TextDesignLayerSettings).layer as TextDesignLayer).setBounds(Rect())
    }

    @Test
    fun scatteredParticlesStayBesideALeftInsetThatCountsInWidths() {
        // Copies of every rectangle passed to clipRect, in call order.
        val frames = mutableListOf<RectF>()
        val canvas = object : Canvas(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888)) {
            // Each clip is recorded as a copy and then applied as usual, so drawing is unchanged.
            override fun clipRect(rect: RectF): Boolean = frames.add(RectF(rect)) && super.clipRect(rect)
        }
        // an inset of 0.15 of the width 2000 leaves the text a strip of 300 px at the left
        ScatterSetOne().draw(canvas, SizeValue(2000f, 1000f), FloatRect.obtain(0.15f, 0f, 0f, 0f), 255, PseudoRandom())
        // At least one clip must happen, and every clip must end at x 300 or less.
        assertTrue(frames.isNotEmpty() && frames.all { it.right <= 300f })
    }
}
