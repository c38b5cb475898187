package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.LockedList

/**
 * The views that show images of the editor's sources (ImageSourceView) while they are attached.
 */
class ProviderState : ImglyState() {
    interface StateListener

    private val listeners = LockedList<StateListener>()

    fun addListener(listener: StateListener) = listeners.add(listener)

    fun removeListener(listener: StateListener) = listeners.remove(listener)
}
