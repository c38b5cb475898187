/*
 * Copies export options onto an editor's save settings. applyOn first lets the optional
 * serialization options apply themselves. It then configures either the photo or the video save
 * settings, depending on which product the settings list is configured for. Each branch sets the
 * export mode from force, the output target from filename, and format-specific values. Formats and
 * codecs the code treats as unsupported are replaced with another one, and a warning is logged.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import ly.img.android.Product
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.ExportMode
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import kotlin.math.roundToInt

class Export {
    var serialization: Serialization? = null
    var filename: String? = null
    var force: Boolean = false
    var image: Image? = null
    var video: Video? = null

    fun applyOn(settingsList: SettingsList) {
        serialization?.applyOn(settingsList)
        // NoClassDefFoundError is caught and ignored, so if the photo editor classes are absent at
        // runtime this block does nothing and the video branch still runs.
        try {
            if (settingsList.getConfig() === Product.PESDK) {
                val config = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)
                if (force) {
                    config.exportMode = ExportMode.EXPORT_ALWAYS
                } else {
                    config.exportMode = ExportMode.EXPORT_IF_NECESSARY
                }

                filename?.let { setExportPath(it, config) }

                // Quality is scaled by 100 and rounded to an integer JPEG quality, so 0.9 becomes
                // 90.
                image?.let { image: Image ->
                    image.quality?.let { quality ->
                        config.jpegQuality = (quality.toFloat() * 100f).roundToInt()
                    }
                    image.format?.let {
                        config.exportFormat = (
                            when (it) {
                                ImageFormat.IMAGE_JPEG -> ExportFormat.IMAGE_JPEG
                                ImageFormat.IMAGE_PNG -> ExportFormat.IMAGE_PNG
                                // TIFF is mapped to PNG and HEIF to JPEG, with a logged warning
                                // instead of a failure.
                                ImageFormat.IMAGE_TIFF -> {
                                    Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                                    ExportFormat.IMAGE_PNG
                                }
                                ImageFormat.IMAGE_HEIF -> {
                                    Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                                    ExportFormat.IMAGE_JPEG
                                }
                            }
                        )
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
        // Same pattern for the video editor, isolated in its own try so a missing video module
        // only skips this part.
        try {
            if (settingsList.getConfig() === Product.VESDK) {
                val config = settingsList.getSettingsModel(VideoEditorSaveSettings::class.java)

                if (force) {
                    config.exportMode = ExportMode.EXPORT_ALWAYS
                } else {
                    config.exportMode = ExportMode.EXPORT_IF_NECESSARY
                }

                filename?.let { setExportPath(it, config) }

                video?.let { video ->
                    video.bitRate?.let { bitRate ->
                        config.bitRate = bitRate.toInt()
                    }
                    video.codec?.let {
                        // The codec is stored as a MIME type string, and HEVC falls back to the
                        // H.264 type.
                        config.videoCodec = (
                            when (it) {
                                VideoCodec.H264 -> "video/avc"
                                VideoCodec.VP8 -> "video/x-vnd.on2.vp8"
                                VideoCodec.HEVC -> {
                                    Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
                                    "video/avc"
                                }
                            }
                        )
                    }
                    // QuickTime only triggers a warning; no container setting is changed here.
                    video.format?.let {
                        if (it == VideoFormat.VIDEO_QUICKTIME) {
                            Log.w("ConfigLoader", "video.format quicktime container not supported on Android fallback to MP4.")
                        }
                    }
                }
            }
        } catch (e: NoClassDefFoundError) {
        }
    }

    companion object {
        fun setExportPath(filename: String?, config: SaveSettings) {
            if (filename != null) {
                if (filename.startsWith("content://")) {
                    config.setOutputUri(Uri.parse(filename))
                } else if (filename.startsWith("file://")) {
                    config.setOutputUri(Uri.parse(filename))
                } else {
                    filename.substringAfter("://").let {
                        config.setOutputToGallery(it.substringBeforeLast("/", ""), it.substringAfterLast("/"))
                    }
                }
            } else {
                config.setOutputToTemp()
            }
        }
    }
}
