/*
 * Builds the version 3.0.0 settings document from a SettingsList and moves it to and from JSON.
 * create takes the image size from LoadState, gathers the edit's operations, then converts each
 * layer of LayerListSettings into a sprite by its kind (sticker, text, text design, brush),
 * skipping any other kind. toJson passes through toMap, where IMGLYJsonMapper.write reduces the
 * object to maps and lists for IMGLYJsonWriter; readJson goes back through IMGLYJsonReader and
 * IMGLYJsonMapper.read. Nothing is shared between calls: each create starts from a fresh
 * PESDKFile.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.serializer._3.type.IMGLYJsonMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader
import ly.img.android.serializer._3.type.IMGLYJsonSemVersion
import ly.img.android.serializer._3.type.IMGLYJsonWriter
import ly.img.android.serializer._3.type.Required

/**
 * The settings document (format 3.0.0): the image's size in pixels, and the operations and the
 * sprites (the layers, bottom first) of an edit, as [create] reads them from a SettingsList.
 */
internal class PESDKFile {
    /**
     * A read document replaces this default with the version it names.
     */
    @Required var version: IMGLYJsonSemVersion = IMGLYJsonSemVersion(3, 0, 0)
    /**
     * Optional: read keeps this default PESDKFileMeta when the key is missing.
     */
    var meta: PESDKFileMeta = PESDKFileMeta()
    @Required var image: PESDKFileDimensions = PESDKFileDimensions()
    /**
     * For these sealed element types, read picks each element's subclass by its type key, and an
     * unknown type throws JSONException.
     */
    @Required var operations: Array<PESDKFileOperation> = arrayOf()
    @Required var sprites: Array<PESDKFileSprite> = arrayOf()

    fun toJson(): String = IMGLYJsonWriter.writerJsonAsString(toMap())

    /**
     * The cast holds because PESDKFile has neither WriteAsString nor a writeRaw method, so write
     * returns a map of its var properties.
     */
    @Suppress("UNCHECKED_CAST")
    fun toMap() = IMGLYJsonMapper.write(this) as Map<String, Any?>

    /**
     * Arrays compare by content; meta takes part, so documents differing only in createdAt are not
     * equal.
     */
    override fun equals(other: Any?) = other is PESDKFile && version == other.version && meta == other.meta && image == other.image &&
        operations.contentEquals(other.operations) && sprites.contentEquals(other.sprites)

    /**
     * Omits meta and sprites, which stays consistent with equals since equal documents share
     * version, image and operations.
     */
    override fun hashCode() = (version.hashCode() * 31 + image.hashCode()) * 31 + operations.contentHashCode()

    override fun toString() = "PESDKFile(version=$version, meta=$meta, image=$image, operations=${operations.contentToString()}, sprites=${sprites.contentToString()})"

    companion object {
        /** Reads a document; malformed JSON or a missing required field fails with a JSONException. */
        fun readJson(json: String) = IMGLYJsonMapper.read(IMGLYJsonReader.readJson(json), PESDKFile::class)

        /**
         * Relies on LoadState already holding the image size; version and meta keep their
         * defaults.
         */
        fun create(settingsList: SettingsList) = PESDKFile().apply {
            val size = settingsList.getSettingsModel(LoadState::class.java).imageSize
            image = PESDKFileDimensions(size.width, size.height)
            operations = operations(settingsList).toTypedArray()
            val layers = settingsList.getSettingsModel(LayerListSettings::class.java).layerSettingsList
            // mapNotNull keeps layer order and drops layer kinds without a sprite form, so there
            // can be fewer sprites than layers.
            sprites = layers.mapNotNull {
                when (it) {
                    is ImageStickerLayerSettings -> sticker(it)
                    is TextLayerSettings -> text(it)
                    is TextDesignLayerSettings -> textDesign(it)
                    is BrushSettings -> brush(it)
                    else -> null
                }
            }.toTypedArray()
        }

        /**
         * Each candidate is null when its setting is neutral and listOfNotNull drops it; the
         * output order is fixed as filter, focus, adjustments, background removal, audio, and an
         * unedited image yields an empty list.
         */
        private fun operations(settingsList: SettingsList) = listOfNotNull(
            settingsList.getSettingsModel(FilterSettings::class.java).takeIf { it.filter != ImageFilter.NONE }?.let { filter ->
                PESDKFileFilterOperation().apply {
                    // Here filter is the FilterSettings model; its filter property's assetId names
                    // the chosen filter.
                    options.identifier = filter.filter.assetId
                    options.intensity = filter.intensity
                }
            },
            settingsList.getSettingsModel(FocusSettings::class.java).takeIf { it.blurType != FocusSettings.BlurType.NO_FOCUS }?.let {
                PESDKFileFocusOperation().apply {
                    // The type string is the blur type's constant name in lower case.
                    options = PESDKFileFocusOptions(it.blurType.name.lowercase(), it.blurRadius, PESDKFileVector(it.x, it.y), it.radius, it.width, it.rotation)
                }
            },
            settingsList.getSettingsModel(ColorAdjustmentSettings::class.java).let {
                // Arguments are positional, shadow going into shadows and highlight into
                // highlights; the result is kept only if it differs from the default of gamma 1
                // and all else 0, e.g. brightness 0.2 alone makes it differ.
                PESDKFileAdjustments(
                    it.brightness, it.contrast, it.saturation, it.gamma, it.blacks, it.whites,
                    it.shadow, it.highlight, it.clarity, it.exposure, it.sharpness, it.temperature
                )
            }.takeIf { it != PESDKFileAdjustments() }?.let { PESDKFileAdjustmentsOperation(options = it) },
            PESDKFileBackgroundRemovalOperation().takeIf { settingsList.getSettingsModel(BackgroundRemovalSettings::class.java).removeBackground },
            settingsList.getSettingsModel(AudioOverlaySettings::class.java).takeIf { it.audioOverlay != null }?.let {
                PESDKFileAudioOperation().apply {
                    val length = settingsList.getSettingsModel(TrimSettings::class.java).trimLength
                    // Nanoseconds divide by 1e9 into seconds, e.g. 1_500_000_000 ns gives 1.5; the
                    // duration is the trim length, not the audio's own length.
                    options.clips = arrayOf(PESDKFileAudioClip(it.audioOverlay!!.assetId, it.startInNanoseconds / 1e9, length / 1e9))
                    options.volumeBalance = it.volumeBalance
                }
            }
        )

        private fun sticker(layer: ImageStickerLayerSettings) = PESDKFileStickerSprite().apply {
            options = PESDKFileStickerSpriteOptions().apply {
                identifier = layer.currentStickerConfig.assetId
                dimensions = PESDKFileDimensions(layer.stickerWidth, layer.stickerHeight)
                position = PESDKFileVector(layer.stickerX, layer.stickerY)
                flipHorizontally = layer.isHorizontalMirrored
                tintMode = layer.tintMode.id
                // tintColor is written only for a tint mode other than NONE, as tintColor or-ed
                // with inkColor.
                if (layer.tintMode != ImageStickerLayerSettings.TintMode.NONE) tintColor = PESDKFileSuperColor(layer.tintColor or layer.inkColor)
                rotation = layer.stickerRotation.toDouble()
                alpha = layer.opacity
                backgroundRemoval = layer.isRemoveBackground
                // Only three values are set, so the result equals the default, and is dropped to
                // null, exactly when brightness, contrast and saturation are all 0.
                adjustments = PESDKFileAdjustments(layer.brightness, layer.contrast, layer.saturation).takeIf { it != PESDKFileAdjustments() }
            }
        }

        private fun text(layer: TextLayerSettings) = PESDKFileTextSprite().apply {
            val config = layer.stickerConfig
            // Positional: textSize fills fontSize and stickerWidth fills maxWidth, so the order
            // must match PESDKFileTextSpriteOptions.
            options = PESDKFileTextSpriteOptions(
                config.text, config.font.assetId, PESDKFileSuperColor(config.foregroundColor), PESDKFileSuperColor(config.backgroundColor),
                config.align.name.lowercase(), PESDKFileVector(layer.stickerX, layer.stickerY), layer.stickerRotation.toDouble(),
                layer.textSize, layer.stickerWidth, layer.isHorizontalMirrored
            )
        }

        private fun textDesign(layer: TextDesignLayerSettings) = PESDKFileTextDesignSprite().apply {
            options = PESDKFileTextDesignSpriteOptions().apply {
                text = layer.text
                inverted = layer.isInverted
                width = layer.size
                seed = layer.seed
                // A layer with no text design still writes a non-null identifier.
                identifier = layer.textDesign?.assetId ?: ""
                color = PESDKFileSuperColor(layer.color)
                position = PESDKFileVector(layer.x, layer.y)
                rotation = layer.rotation.toDouble()
                padding = layer.padding
                flipHorizontally = layer.isHorizontalFlipped
            }
        }

        private fun brush(layer: BrushSettings) = PESDKFileBrushSprite().apply {
            options = PESDKFileBrushOptions().apply {
                // Each paint chunk becomes one path, keeping the chunks' order.
                paths = layer.painting.paintChunks.map { chunk ->
                    PESDKFilePath().apply {
                        brush = PESDKFileBrushFace().apply {
                            color = PESDKFileSuperColor(chunk.brush.color)
                            size = chunk.brush.size
                            hardness = chunk.brush.hardness
                        }
                        // Points are read by index; elements 0 and 1 of each are x and y, widened
                        // to Double.
                        points = Array(chunk.points.pointCount) { i -> chunk.points.getPoint(i).let { PESDKFileVector(it[0].toDouble(), it[1].toDouble()) } }
                    }
                }.toTypedArray()
            }
        }
    }
}
