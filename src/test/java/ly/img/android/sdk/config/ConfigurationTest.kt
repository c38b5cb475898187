/*
 * Reads JSON host configurations through ConfigLoader, or builds the configuration classes
 * directly, and applies them on a SettingsList. It then checks what ends up in the list's models
 * and in static layer fields. The first test changes static fields, so it saves them first and
 * restores them in a finally block, leaving later tests unaffected.
 */
package ly.img.android.sdk.config

import editor.layer.TextDesignLayer
import editor.layer.TextLayer
import layer.StickerLayer
import ly.img.android.pesdk.backend.filter.ColorLutFilter
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.model.constant.ExportMode
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.Product
import ly.img.android.serializer._3.type.IMGLYJsonReader
import items.IconOption
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import model.FolderItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

/**
 * A host's configuration, read from JSON by ConfigLoader and applied on a SettingsList.
 * The licence refuses every tool, so the listed tools are dropped from the menu.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    /**
     * Parses the JSON text, reads it into a configuration, writes that onto a new SettingsList and
     * returns the list.
     */
    private fun apply(json: String) = SettingsList().also { ConfigLoader.readConfiguration(IMGLYJsonReader.readJson(json)).applyOn(it) }

    @Test
    fun aConfigurationWritesTheMenuZoomExportFiltersAndSnapping() {
        // The configuration writes these static fields and they outlive the test, so their values
        // are kept to restore in the finally block.
        val canvasMode = EditorShowState.DEFAULT_CANVAS_MODE
        val steps = Triple(TextLayer.rotationSteps, StickerLayer.rotationSteps, TextDesignLayer.snapAngles)
        val thresholds = Triple(TextLayer.defaultLineHeight, StickerLayer.rotationThreshold, TextDesignLayer.maxZoom)
        try {
            val settingsList = apply("""{"tools": ["filter", "text"], "enableZoom": false, "mainCanvasActions": ["undo"],
                "export": {"force": true, "filename": "file:///sdcard/out.jpg", "image": {"quality": 0.9}},
                "filter": {"categories": [{"identifier": "my", "name": "Mine",
                    "items": [{"identifier": "lut1", "lutURI": "file:///lut.png", "horizontalTileCount": 8, "verticalTileCount": 4}]}]},
                "snapping": {"rotation": {"snapToAngles": [0, 90, 180, 270], "threshold": 6}}}""")
            val menu = settingsList.getSettingsModel(UiConfigMainMenu::class.java)
            // Both listed tools are dropped, which leaves an empty tool list.
            assertEquals(emptyList<String>(), menu.toolList.map { it.toolId })
            assertEquals(listOf(MenuToolPanel.UNDO), menu.quickOptionsList.filterIsInstance<IconOption>().map { it.type })
            // The test expects the static canvas mode to read 13 after zoom is turned off.
            assertEquals(13, EditorShowState.DEFAULT_CANVAS_MODE)

            val save = settingsList.getSettingsModel(SaveSettings::class.java) as PhotoEditorSaveSettings
            // force true becomes always-export, and a filename becomes the user URI save location.
            assertEquals(ExportMode.EXPORT_ALWAYS, save.exportMode)
            assertEquals(SaveLocation.USER_URI, save.saveLocation)
            assertEquals("file:///sdcard/out.jpg", save.userUri.toString())
            // A quality of 0.9 is stored as the whole number 90.
            assertEquals(90, save.jpegQuality)

            val filters = settingsList.getSettingsModel(UiConfigFilter::class.java).filters
            // The none filter comes first, ahead of the configured category.
            assertEquals(listOf("imgly_filter_none", "my"), filters.map { it.identifier })
            assertEquals("Mine", filters[1].label)
            assertEquals(listOf("lut1"), (filters[1] as FolderItem).getItemList().map { it.getId() })
            val lut = settingsList.getSettingsModel(AssetConfig::class.java).getOrCreateAssetList(ImageFilter::class.java).filterIsInstance<ColorLutFilter>().single()
            // horizontalTileCount 8 becomes the columns of the LUT asset and verticalTileCount 4
            // its rows.
            assertEquals(listOf("lut1", 8, 4), listOf(lut.assetId, lut.columns, lut.rows))

            // The snap angles go to both the sticker rotation steps and the text rotation steps.
            assertArrayEquals(floatArrayOf(0f, 90f, 180f, 270f), StickerLayer.rotationSteps, 0f)
            assertArrayEquals(StickerLayer.rotationSteps, TextLayer.rotationSteps, 0f)
            // The threshold 6 is expected in each of these three fields, read as floats.
            assertEquals(Triple(6f, 6f, 6f), Triple(TextLayer.defaultLineHeight, StickerLayer.rotationThreshold, TextDesignLayer.maxZoom))
        } finally {
            // Restores every static field saved above, whether the asserts passed or not.
            EditorShowState.DEFAULT_CANVAS_MODE = canvasMode
            TextLayer.rotationSteps = steps.first
            StickerLayer.rotationSteps = steps.second
            TextDesignLayer.snapAngles = steps.third
            TextLayer.defaultLineHeight = thresholds.first
            StickerLayer.rotationThreshold = thresholds.second
            TextDesignLayer.maxZoom = thresholds.third
        }
    }

    @Test
    fun anAudioCategoryListedByItsIdentifierOnlyKeepsTheCategoryAndItsTracks() {
        // An anonymous subclass for the VESDK product, whose UiConfigAudio is given one existing
        // category holding the track song.
        val settingsList = object : SettingsList(Product.VESDK) {}
        val song = AudioTrackItem("song", "Song")
        // tracks is the model's live list, so the asserts below see what applyOn leaves in it.
        val tracks = settingsList.getSettingsModel(UiConfigAudio::class.java).audioTrackLists.apply { add(AudioTrackCategoryItem("music", "Music", listOf(song))) }
        AudioClass().apply {
            categories = arrayOf(AudioClipCategory().apply { identifier = "music" },
                AudioClipCategory().apply { identifier = "mine"; items = arrayOf(AudioClipElement().apply { identifier = "song" }) })
        }.applyOn(settingsList)
        // music, listed only by its identifier, keeps the existing category, and mine is added as
        // a new category after it.
        assertEquals(listOf("music", "mine"), tracks.map { it.getId() })
        // The track listed as song in mine is the existing AudioTrackItem object itself.
        assertSame(song, (tracks[1] as FolderItem).getItemList().single())
    }

    @Test
    fun theAdjustmentsTintModeIsWrittenAsTheValueItIsReadFrom() {
        // Writing ADJUSTMENTS as its value and reading that value back gives ADJUSTMENTS again.
        assertEquals(TintMode.ADJUSTMENTS, TintMode.forValue(TintMode.ADJUSTMENTS.toValue()!!))
    }

    @Test(expected = IOException::class)
    fun anUnknownEnumValueFailsWithItsIOException() {
        // paint is not a known tool value, so reading the configuration throws IOException.
        apply("""{"tools": ["paint"]}""")
    }
}
