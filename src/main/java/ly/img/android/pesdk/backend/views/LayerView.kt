package ly.img.android.pesdk.backend.views

import android.graphics.Canvas
import ly.img.android.pesdk.utils.LayerCanvas

/**
 * A layer as the editor's view sees it: attached to the view while the view shows it, it draws its
 * overlay on the view's canvas ([CanvasLayer]), takes the touches that the view hands it and hears
 * of the view's size and of being shown or hidden.
 */
interface LayerView : CanvasLayer {
    /** Attaches the layer to the view; false if it was attached already. */
    fun attachToUI(): Boolean

    /** Detaches the layer from the view; false if it was not attached. */
    fun detachFromUI(): Boolean

    fun isVisible(): Boolean

    override fun draw(canvas: Canvas)

    fun onShown()

    fun onHidden()

    fun onSizeChanged(width: Int, height: Int)

    /** A touch of a gesture that the layer takes part in (the selected layer's). */
    fun onMotionEvent(event: LayerCanvas)

    /** A touch event offered to the layer. */
    fun onEvent(event: LayerCanvas)

    /** Whether the layer took [event], so that no other gets it. */
    fun onEventConsumed(event: LayerCanvas): Boolean
}
