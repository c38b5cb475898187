/*
 * Builds a SettingsList with a loaded photo, a filter, focus, a colour adjustment and two layers,
 * writes it with PESDKFile as JSON text, and checks the fields of that text. The text is then read
 * back into a model that must equal a freshly created one and must write the same JSON. Broken
 * documents must throw JSONException, and a colour is mapped both ways through IMGLYJsonMapper.
 */
package ly.img.android.serializer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import app.model.FontAsset
import app.model.Sticker
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.ColorLutFilter
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileSuperColor
import ly.img.android.serializer._3.type.IMGLYJsonMapper
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The settings that a host hands in, written as the settings document and read back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PESDKFileTest {
    @Test
    fun settingsAreWrittenAsTheDocumentAndReadBackAndABrokenDocumentFails() {
        // A 40 by 30 PNG in a temporary file, deleted when the JVM exits, serves as the loaded
        // image.
        val photo = File.createTempFile("photo", ".png").apply {
            deleteOnExit()
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val icon = ImageSource.create(R.drawable.imgly_icon_add)
        val settings = SettingsList().apply {
            getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(photo)
            // Loading reads the photo, so the document's image size becomes 40 by 30.
            getOrCreateSettings(LoadState::class.java).load()
            getOrCreateSettings(FilterSettings::class.java).apply {
                filter = ColorLutFilter("lut", icon, 5, 5)
                intensity = 0.7f
            }
            getOrCreateSettings(FocusSettings::class.java).blurType = FocusSettings.BlurType.RADIAL
            getOrCreateSettings(ColorAdjustmentSettings::class.java).brightness = 0.2f
            getOrCreateSettings(LayerListSettings::class.java).apply {
                // The sticker's position is x 0.25, y 0.75.
                addLayer(ImageStickerLayerSettings(Sticker("star", icon)).updateTransform(0.25, 0.75, 0f, 0.5))
                addLayer(TextLayerSettings(TextStickerConfig("Hi", Paint.Align.LEFT, FontAsset("font"), Color.WHITE, 0)).updateTransform(0.6, 0.4, 0f, 0.05, 0.5))
            }
        }
        // create reads the settings, and the asserts below compare fields of the resulting JSON
        // text.
        val text = PESDKFile.create(settings).toJson()
        val json = JSONObject(text)
        assertEquals("3.0.0", json.getString("version"))
        assertEquals("{\"x\":40,\"y\":30}", json.getJSONObject("image").toString())
        val operations = json.getJSONArray("operations").let { list -> List(list.length()) { list.getJSONObject(it) } }
        // The operations come out in the order filter, focus, adjustments.
        assertEquals(listOf("filter", "focus", "adjustments"), operations.map { it.getString("type") })
        assertEquals(listOf("lut", 0.7, "radial", 0.2), operations.map { it.getJSONObject("options") }.let {
            listOf(it[0].getString("identifier"), it[0].getDouble("intensity"), it[1].getString("type"), it[2].getDouble("brightness"))
        })
        val sprites = json.getJSONArray("sprites").let { list -> List(list.length()) { list.getJSONObject(it) } }
        assertEquals(listOf("sticker", "text"), sprites.map { it.getString("type") })
        // Each sprite position is printed as x,y so that both layers can be compared at once.
        assertEquals(listOf("0.25,0.75", "0.6,0.4"), sprites.map { it.getJSONObject("options").getJSONObject("position").run { "${get("x")},${get("y")}" } })

        // Read back: the same model, and the same text for its date and version.
        val read = PESDKFile.readJson(text)
        // The read model's meta is copied onto the new one before comparing, and everything else
        // must be equal.
        assertEquals(PESDKFile.create(settings).apply { meta = read.meta }, read)
        assertEquals(json.toString(), JSONObject(read.toJson()).toString())
        (read.sprites[0] as PESDKFileStickerSprite).options!!.backgroundRemoval = true
        // After one sprite option changes the models differ, so equality covers the sprite options
        // too.
        assertNotEquals(PESDKFile.create(settings).apply { meta = read.meta }, read)

        json.remove("image")
        // A document without image fails to read, and so does text cut off in the middle of an
        // object.
        assertThrows(JSONException::class.java) { PESDKFile.readJson(json.toString()) }
        assertThrows(JSONException::class.java) { PESDKFile.readJson("{\"version\": \"3.0.0\",") }

        // rgba has three parts and no alpha. The result is the opaque 0xFFFF8000, with 1.0 as FF,
        // 0.5 as 80 and 0.0 as 00.
        val color = IMGLYJsonMapper.read(mapOf("rgba" to listOf(1.0, 0.5, 0.0)), PESDKFileSuperColor::class)
        assertEquals(0xFFFF8000.toInt(), color.rgba.value)
        val written = (IMGLYJsonMapper.write(color) as Map<*, *>)["rgba"] as List<*>
        // Written back, rgba has four float parts with an alpha of 1.0, each within 1/255 of the
        // input.
        listOf(1.0, 0.5, 0.0, 1.0).forEachIndexed { i, part -> assertEquals(part, (written[i] as Float).toDouble(), 1 / 255.0) }
    }
}
