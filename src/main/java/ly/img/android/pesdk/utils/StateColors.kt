package ly.img.android.pesdk.utils

import androidx.annotation.ColorRes
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The colours of the editor's state overlays (snap guides...), by their colour resource. */
object StateColors {
    /** The colour of [key] (a colour resource of the editor); [fallback], an Int colour, if it has none. */
    @Suppress("UNUSED_PARAMETER")
    fun resolveColor(stateHandler: StateHandler, @ColorRes key: Int, fallback: Any?): Int =
        try {
            AppContext.getAppResources().getColor(key, null)
        } catch (missing: android.content.res.Resources.NotFoundException) {
            fallback as? Int ?: throw missing
        }
}
