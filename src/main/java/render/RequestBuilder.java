/*
 * Keeps a changeable render request that is taken from a shared pool and handed back through
 * recycle. A builder can copy another request, be adjusted through its setters, and then be passed
 * on as the request itself, since getRequest returns the builder. Its pixel size comes from the
 * area, scale and level, so all three setters change it. Two requests count as equal when they ask
 * for the same render, whatever their type.
 */
package render;

import android.graphics.RectF;
import app.videoclip.ImageSize;
import geometry.FloatRect;
import geometry.ObjectPool;
import geometry.Recyclable;
import geometry.Recycle;
import geometry.TransformMatrix;
import geometry.TransformSource;

/**
 * A pooled, changeable {@link RenderRequest}; by default a preview of an empty area at scale 1 that
 * may render in the background. Its size is the area's times the scale, divided by the level.
 */
public class RequestBuilder implements RenderRequest, SourceRequest, Recyclable, Recycle {
    public static final Pool pool = new Pool();

    /**
     * The rect and matrix are taken once per builder and kept. Setters copy values into them, so a
     * builder never holds the caller's objects. Getters hand out these same objects, so changing a
     * returned one changes the request.
     */
    private final FloatRect sourceRect = FloatRect.obtain();
    private final TransformMatrix transformation = TransformMatrix.obtain();
    private boolean preview;
    private boolean useCache;
    private boolean async;
    private float scale;
    private int level;
    private int sourceId;
    private Recyclable parent;

    private RequestBuilder() {
        // Each new builder starts from the defaults that reset sets.
        reset();
    }

    public static RequestBuilder obtain() {
        return pool.obtain();
    }

    /** A builder asking for the same as {@code request}. */
    public static RequestBuilder obtain(RenderRequest request) {
        RequestBuilder builder = pool.obtain();
        builder.setRequestSource(request);
        return builder;
    }

    /** Makes this builder ask for the same as {@code request}. */
    public void setRequestSource(RenderRequest request) {
        preview = request.isPreview();
        sourceRect.set(request.getSourceRect());
        transformation.set(request.getTransformation());
        scale = request.getScale();
        async = request.isAsync();
        sourceId = request.getSourceId();
        // Only a RequestBuilder has useCache and level. Copying any other request leaves both at
        // the values this builder already had.
        if (request instanceof RequestBuilder) {
            useCache = ((RequestBuilder) request).useCache;
            level = ((RequestBuilder) request).level;
        }
    }

    @Override
    public RenderRequest getRequest() {
        return this;
    }

    @Override
    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean getUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    public FloatRect getSourceRect() {
        return sourceRect;
    }

    public void setSourceRect(FloatRect rect) {
        sourceRect.set(rect);
    }

    public RequestBuilder setRegion(RectF rect) {
        sourceRect.set(rect);
        return this;
    }

    @Override
    public TransformMatrix getTransformation() {
        return transformation;
    }

    public void setTransformation(TransformMatrix matrix) {
        transformation.set(matrix);
    }

    @Override
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Renders at 1/{@code level} of the size: 1, 2, 4 ... for the mip levels. */
    public RequestBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    @Override
    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public int getWidth() {
        // Example: an area 400 wide at scale 2.5 and level 4 gives 400 × 2.5 / 4 = 250 pixels.
        // Math.round rounds halves up, so 250.5 would give 251.
        return Math.round(sourceRect.width() * scale / level);
    }

    @Override
    public int getHeight() {
        return Math.round(sourceRect.height() * scale / level);
    }

    @Override
    public ImageSize getTargetSize() {
        return new ImageSize(getWidth(), getHeight(), 0);
    }

    @Override
    public Recyclable getParent() {
        return parent;
    }

    @Override
    public void setParent(Recyclable parent) {
        this.parent = parent;
    }

    @Override
    public void recycle() {
        pool.recycle(this);
    }

    @Override
    public void reset() {
        // Resetting useCache and level matters here, since copying a request that is not a builder
        // leaves them untouched.
        preview = true;
        useCache = true;
        async = true;
        scale = 1f;
        level = 1;
        sourceId = 0;
        sourceRect.setEmpty();
        transformation.reset();
    }

    @Override
    public boolean equals(Object other) {
        // Any RenderRequest may equal a builder. The useCache flag and parent are not compared,
        // and level only counts through the width and height it changes.
        if (!(other instanceof RenderRequest)) return false;
        RenderRequest request = (RenderRequest) other;
        return preview == request.isPreview() && scale == request.getScale() && async == request.isAsync()
            && sourceId == request.getSourceId() && getWidth() == request.getWidth() && getHeight() == request.getHeight()
            && sourceRect.equals(request.getSourceRect()) && transformation.equals(request.getTransformation());
    }

    @Override
    public int hashCode() {
        // Only the rect and matrix go into the hash; equals compares both, so equal requests get
        // the same hash.
        return sourceRect.hashCode() * 31 + transformation.hashCode();
    }

    public static final class Pool extends ObjectPool<RequestBuilder> {
        private Pool() {
            super(100, RequestBuilder::new);
        }

        /** A builder that is recycled with {@code source}. */
        public RequestBuilder obtain(TransformSource source) {
            // The builder is handed to the source first, and what its add returns is the result.
            return source.add(obtain());
        }
    }
}
