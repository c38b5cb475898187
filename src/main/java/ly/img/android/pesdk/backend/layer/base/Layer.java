package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Canvas;
import android.graphics.Rect;

import ly.img.android.pesdk.backend.views.LayerView;
import ly.img.android.pesdk.utils.LayerCanvas;

/**
 * Interface Layer
 */
public interface Layer extends LayerView {

    /**
     * @return Returns true if the layer is interactive.
     */
    boolean isInteractive();

    /**
     * @return Returns true if the layer should be moved (like frames).
     */
    boolean isMovable();

    /**
     * Returns true if the layer is selected.
     *
     * @return true if the layer is selected else false
     */
    boolean isSelected();

    /**
     * Callback where the Layer can draw on the given Canvas frame.
     *
     * @param canvas the canvas you can draw on.
     */
    void draw(Canvas canvas);


    /**
     * Callback where the layer can determinate if its will claim the touch event.
     *
     * @param event The canvas this callback is going on.
     * @return True if the layer want the touch event.
     */
    boolean onTouch(LayerCanvas event);

    /**
     * Called when the layer is started.
     */
    void onStart();

    /**
     * Callback when the layer stops working. This allows the layer to
     * release resources.
     */
    void onStop();

    /**
     * This method dispatches the canvas size to the layer.
     *
     * @param width  the canvas width
     * @param height the canvas height
     */
    void setSize(int width, int height);

    /**
     * Set the drawing bounds for this layer
     *
     * @param bounds the drawing area as a rect
     */
    void setBounds(Rect bounds);
}
