/*
 * Editor view whose show state is marked ready as soon as it is built, with pause, resume and
 * shutdown passed straight to that state. On every resize it reports its on-screen position and
 * new size as the stage, then asks the state to update it.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet

class EditorPreview constructor(
    context: Context, attrs: AttributeSet?
) : EditorView(context, attrs) {

    init {
        showState.markReady()
    }

    fun pause() {
        showState.pause()
    }

    fun resume() {
        showState.resume()
    }

    fun shutdown() {
        showState.shutdown()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)

        val position = IntArray(2)
        getLocationOnScreen(position)
        showState.setStageSize(
            position[0],
            position[1],
            w, h
        )
        showState.scheduleFit()
    }
}
