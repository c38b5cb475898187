/*
 * STAND-INS for tool modules of the larger program that this fragment does not hold. The main menu
 * (UiConfigMainMenu) names each tool's panel class; these plain panels let it load. Each is an
 * AbstractToolPanel with the public (StateHandler) constructor and no layout, and no tool id is
 * registered for them, so none opens.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The common base of the stand-ins: no layout. */
abstract class ToolModulePanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = 0
}

class AdjustmentToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class AudioOverlayOptionsToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class FilterToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class FocusToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class FrameOptionToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class StickerToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class TextDesignToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class TextToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class TransformToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class VideoCompositionToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
class VideoTrimToolPanel(stateHandler: StateHandler) : ToolModulePanel(stateHandler)
