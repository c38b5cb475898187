package textevents

import ly.img.android.pesdk.ui.panels.TextOptionToolPanel
import ly.img.android.pesdk.ui.panels.TextOptionToolStateManager

/**
 * The listener classes of the text module (backend/text/IMGLYEvents), each with the StateEventHandler class that
 * serves it; one line each.
 */
object TextEventClassMap {
    @JvmField
    val HANDLER_CLASSES: Map<Class<*>, Class<*>> = hashMapOf(
        TextOptionToolPanel::class.java to TextOptionToolStateManager::class.java
    )
}
