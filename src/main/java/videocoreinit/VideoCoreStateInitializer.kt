package videocoreinit

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import panel.option.ToolPanelOption

/**
 * Sets a new settings holder up for the video module (backend/video_core/IMGLYEvents.init): the
 * trim, composition and audio overlay tools' panels under their tool ids.
 */
class VideoCoreStateInitializer(holder: SettingsStateHolder) {
    init {
        holder.getStateByClass(AssetConfig::class.java).addConfigs(
            ToolPanelOption("imgly_tool_trim", VideoTrimToolPanel::class.java),
            ToolPanelOption("imgly_tool_composition", VideoCompositionToolPanel::class.java),
            ToolPanelOption("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel::class.java)
        )
    }
}
