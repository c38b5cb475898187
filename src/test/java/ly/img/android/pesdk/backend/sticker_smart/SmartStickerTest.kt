/*
 * The tests of an instance share one state handler and hand it to the smart stickers through
 * editorContext, an application context that is also a StateHandlerProvider. The tests read the
 * ids of the sticker list, draw date and time stickers and compare their text with java.text
 * formatting of the current time. They also follow a time sticker on the layer list across a
 * 12-hour switch and a minute of updates. Finally they read a weather sticker's text with no
 * provider and compare Sticker and StickerGroup equality.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.model.Sticker
import app.model.StickerGroup
import layer.StickerLayer
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import model.IdItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import render.RequestBuilder
import textdrawable.BoxedTextDrawable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Smart stickers: listed by the sticker module, drawn with the session's settings. */
@RunWith(RobolectricTestRunner::class)
class SmartStickerTest {
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList())

    /** A context of the editor's session, as its views have. */
    private val editorContext = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = this@SmartStickerTest.stateHandler
    }

    /**
     * Draws into a bitmap of the sticker's own size, then returns generateText(); the pixels are
     * not checked.
     */
    private fun drawn(sticker: BoxedTextDrawable): String {
        val bitmap = Bitmap.createBitmap(sticker.size.width, sticker.size.height, Bitmap.Config.ARGB_8888)
        sticker.draw(Canvas(bitmap))
        return sticker.generateText()
    }

    @Test
    fun theSmartCategoriesStandInTheStickerList() {
        // A null id would throw at the filter's !!.
        val ids = stateHandler[UiConfigSticker::class].stickerLists.map(IdItem::getId)
        assertEquals(
            listOf("weekday", "date", "time", "time_clock", "weather_cloud", "weather_thermostat").map { "imgly_smart_sticker_$it" },
            ids.filter { it!!.startsWith("imgly_smart_sticker_") }
        )
    }

    @Test
    fun theDateStickerDrawsTheDayInTheLocalesLongFormAndTheTimeStickerFollowsThe24HourSetting() {
        // The default locale is set to US, so the sticker and the expected format below use the
        // same locale.
        Locale.setDefault(Locale.US)
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(Date()), drawn(SmartDateSticker0(editorContext)))

        ShadowSettings.set24HourTimeFormat(true)
        // Each time sticker is made after its setting is set.
        val twentyFourHour = SmartTimeSticker0(editorContext)
        assertEquals(SimpleDateFormat("HH:mm", Locale.US).format(Date()), drawn(twentyFourHour))
        ShadowSettings.set24HourTimeFormat(false)
        val twelveHour = SmartTimeSticker0(editorContext)
        // hh is the 12-hour hour with a leading zero; the expected text holds no am/pm marker.
        assertEquals(SimpleDateFormat("hh:mm", Locale.US).format(Date()), drawn(twelveHour))
        // the am/pm marker takes room below the digits
        assertTrue(twelveHour.size.height > twentyFourHour.size.height)
    }

    @Test
    fun aSmartStickerOnTheLayerListIsDrawnAnewOnEachUpdate() {
        ShadowSettings.set24HourTimeFormat(true)
        // The sticker's image source is the SmartTimeSticker0 class, given editorContext so it can
        // reach the session.
        val sticker = ImageStickerLayerSettings(Sticker("time", ImageSource.create(SmartTimeSticker0::class.java).apply { context = editorContext }))
        stateHandler[LayerListSettings::class].addLayer(sticker)
        // Attached to the UI so that rendering goes through the layer.
        val layer = (sticker.layer as StickerLayer).apply { attachToUI() }
        // the aspect of the sticker as the layer draws it
        fun drawnAspect(): Double {
            // Renders with a fresh request, then reads the aspect that rendering left on the
            // settings.
            layer.render(RequestBuilder.obtain())
            return sticker.serializeAspect
        }
        val first = drawnAspect()
        // a 12-hour clock from now on: the am/pm marker takes room below the digits
        ShadowSettings.set24HourTimeFormat(false)
        // The switch alone changes nothing: the sticker is not redrawn until an update.
        assertEquals(first, drawnAspect(), 0.0)
        stateHandler[SmartStickerConfig::class].resumeUpdates()
        // One minute of the main looper's clock with updates resumed brings an update, and the
        // sticker is redrawn in 12-hour form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        stateHandler[SmartStickerConfig::class].pauseUpdates()
        // A smaller aspect means the redrawn sticker is taller for its width.
        assertTrue(drawnAspect() < first)
    }

    @Test
    fun aWeatherStickerWithNoProviderShowsItHasNoData() {
        // With no weather provider, the text is Error.
        assertEquals("Error", SmartWeatherThermostatSticker0(editorContext).text)
    }

    @Test
    fun stickersAndGroupsEqualByTheirSourceHashAlike() {
        val source = ImageSource.create(SmartTimeSticker0::class.java)
        val solid = Sticker("a", source, Sticker.StickerOptions.SOLID_STICKER)
        val colorized = Sticker("b", source, Sticker.StickerOptions.COLORIZED_STICKER)
        // The two stickers have different ids and options but one source, and they are equal with
        // equal hash codes.
        assertEquals(solid, colorized)
        assertEquals(solid.hashCode(), colorized.hashCode())
        val group = StickerGroup("g", listOf(solid))
        val other = StickerGroup("h", listOf(solid), Sticker.StickerOptions.ADJUSTMENT_OPTIONS)
        // The two groups are also equal, with equal hash codes, though their ids and options
        // differ.
        assertEquals(group, other)
        assertEquals(group.hashCode(), other.hashCode())
    }
}
