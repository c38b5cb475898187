package render;

import app.videoclip.ImageSize;
import geometry.FloatRect;
import geometry.TransformMatrix;

/**
 * What an operation asks the one before it to render: the area {@link #getSourceRect()} (y down)
 * at {@link #getScale()} pixels per unit, a preview or a final (export) render, with the
 * transformation that places it in the output.
 */
public interface RenderRequest {
    boolean isPreview();

    FloatRect getSourceRect();

    TransformMatrix getTransformation();

    float getScale();

    /** The width of the rendered area in pixels. */
    int getWidth();

    int getHeight();

    /** The size of the rendered area in pixels. */
    ImageSize getTargetSize();

    /** Whether slow parts may be rendered in the background, to show up in a later frame. */
    boolean isAsync();

    /** The GL texture handed in as the source of this request, 0 for none. */
    int getSourceId();

    /** Whether the whole result is asked for at its final quality: an export. */
    default boolean isFullSize() {
        return !isPreview();
    }
}
