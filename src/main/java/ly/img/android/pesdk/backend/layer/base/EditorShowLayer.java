/*
 * Base for layers that track the editor's canvas transformation: it keeps its own matrix copy,
 * filled by updateTransformation from EditorShowState, and view bounds covering the whole canvas.
 * Start, stop and explicit refresh requests all go through refreshShowState, and draw is a no-op
 * for subclasses to override.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Canvas;
import android.graphics.Rect;

import geometry.TransformMatrix;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.LayerCanvas;

/**
 * This Layer follows the canvas transformation of the editor
 */
public abstract class EditorShowLayer extends LayerBase {
    /**
     * The drawing bounds for this layer
     */
    protected Rect viewBounds;
    /**
     * Held for the layer's lifetime and overwritten in place on each update, so no new matrix is
     * made per event.
     */
    protected TransformMatrix transformation = TransformMatrix.obtainPermanent();

    /**
     * Instantiates a new Layer.
     *
     * @param model {@inheritDoc}
     */
    public EditorShowLayer(StateHandler model) {
        super(model);
        viewBounds = new Rect();

        // New layers start visible.
        setVisible(true);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Bounds always begin at the origin; setSize(1080, 1920) gives viewBounds (0, 0, 1080,
        // 1920).
        viewBounds.set(0, 0, width, height);
    }

    /**
     * When transformation occur
     *
     * @param editorShowState the state that provides the canvas transformation
     */
    protected void updateTransformation(EditorShowState editorShowState) {
        // The matrix from the state is copied into this layer's own field and then recycled, so
        // only the copy may be used afterwards.
        TransformMatrix temp = editorShowState.getCanvasTransformation();
        this.transformation.set(temp);
        temp.recycle();

        // Runs after the copy so the refresh sees the new transformation.
        refreshShowState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called after the base start so the layer asks for its show state once it is running.
        refreshTransform();
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshTransform();
    }

    /**
     * Request for a new update on {@link #updateTransformation(EditorShowState)}
     */
    public void refreshTransform() {
        refreshShowState();
    }

    /**
     * This draws nothing.
     *
     * @param canvas the canvas you can draw on.
     */
    @Override
    public void draw(Canvas canvas) {
    }
}
