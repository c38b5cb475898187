/*
 * Composites the edited image and every layer into one of two alternating render targets for a
 * render request. doOperation maps the requested region back through the inverse of the
 * transformation matrix and clips it to the crop or image rect. It fetches that source region as a
 * texture and draws it into the current buffer, optionally under a scissor and after a tiled
 * transparency pattern. Then, with blending on and the layer list locked, each layer renders in
 * order. A texture layer gets the previously current buffer, and its content is first copied into
 * the newly current one. Any layer failure or exception marks the result incomplete, and the
 * current buffer is returned.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.FloatRect
import geometry.TransformSource
import ly.img.android.R
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.layer.base.GlTextureLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.opengl.programs.GlProgram
import render.RenderRequest
import render.RequestBuilder
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlTexture

class RoxLayerCombineOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val showState by lazy {
        stateHandler.getState(EditorShowState::class.java)
    }
    private val layerListSettings by lazy {
        stateHandler.getState(LayerListSettings::class.java)
    }
    private val transformSettings by lazy {
        stateHandler.getState(TransformSettings::class.java)
    }

    /**
     * Two render targets with nearest sampling and edge clamping; currentBufferIndex selects the
     * one being drawn into.
     */
    private val bufferTexture: List<GlRenderTarget> by SetupInit {
        MutableList(2) { GlRenderTarget().apply { setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) } }
    }

    /**
     * Always 0 or 1, because advanceBuffer wraps it modulo the list size; it keeps its value
     * between doOperation calls.
     */
    private var currentBufferIndex = 0

    // Switches to the other buffer, copying the current content into it.
    private fun advanceBuffer(): GlRenderTarget {
        // Returns the previous buffer, so a texture layer can read the composite so far while
        // drawing into the newly activated buffer, which starts as a copy. Example: with index 0,
        // index becomes 1, buffer 1 gets buffer 0's content, and buffer 0 is returned.
        val sourceBuffer = bufferTexture[currentBufferIndex]
        currentBufferIndex = (currentBufferIndex + 1) % bufferTexture.size
        val destinationBuffer = bufferTexture[currentBufferIndex]
        sourceBuffer.end()
        destinationBuffer.drawTexture(sourceBuffer)
        destinationBuffer.begin()
        return sourceBuffer
    }

    /**
     * Only drawable texture layers cause a swap; other layers get null and leave
     * currentBufferIndex unchanged.
     */
    private fun acquireBufferForLayer(layer: GlTextureLayer): GlRenderTarget? {
        return if (layer.isDrawable()) {
            advanceBuffer()
        } else null
    }

    private val shapeDrawProgram: GlProgram by SetupInit { GlProgram() }
    private val glScissor: GlClearScissor by SetupInit { GlClearScissor() }

    private val imageShape: GlRect by SetupInit { GlRect(GlRectConstants.FULL_RECT, false) }

    // Texture coordinates above 1 let the repeating texture tile over the stage.
    private val stageShape: GlRect by SetupInit {
        GlRect(
            floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f),
            floatArrayOf(0f, 0f, 0f, 6f, 6f, 0f, 6f, 6f),
            true
        )
    }

    /**
     * Repeating, linearly filtered texture drawn through stageShape; if the drawable's bitmap is
     * null, the !! throws during setup.
     */
    private val transparentIdentityTexture: GlImageTexture by SetupInit {
        GlImageTexture().apply {
            setParameters(GLES20.GL_LINEAR, GLES20.GL_REPEAT)
            setBitmap(ImageSource.create(R.drawable.imgly_transparent_identity).bitmap!!)
        }
    }


    init {
        canCache = false
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val usePreviewSettings = requested.isPreview

        // All three flags are false for non-preview requests, so final renders never crop, never
        // draw the stage pattern and never skip interactive layers.
        val useCrop = usePreviewSettings && !showState.hasCanvasMode(16)
        val renderInteractive = usePreviewSettings && showState.hasCanvasMode(32)
        val renderStage = usePreviewSettings && showState.isStageChanging

        val transformation = transformSettings.getTransformation()
        val pool = TransformSource.obtain()
        val inverted = transformation.inverted(pool)
        val cropRect: FloatRect
        val clipRect: FloatRect

        // With crop, cropRect is in transformed space and clipRect is the same rect mapped back
        // into image space by the inverse matrix. Without crop, both are the image rect.
        if (useCrop) {
            val orgClipRect = FloatRect.obtain(pool)
            cropRect = transformSettings.getCropRect(orgClipRect)
            clipRect = FloatRect.obtain(pool, cropRect).transformBy(inverted)
        } else {
            cropRect = showState.getImageBounds()
            clipRect = showState.getImageBounds()
        }

        // The requested area is mapped into image space, limited to clipRect and rounded outward,
        // so only the needed source region is requested upstream.
        val clampedSourceRect = FloatRect.obtain(pool, requested.sourceRect).apply {
            transformBy(inverted)
            intersect(clipRect)
            roundOut()
        }

        val request = RequestBuilder.obtain(requested)
        request.sourceRect = clampedSourceRect
        val requestedTexture = requestSourceAsTexture(request)
        request.recycle()
        if (useCrop) {
            // The scissor is computed once here and reused for both the stage pattern and the
            // image draw.
            glScissor.setScissor(cropRect, requested.sourceRect)
        }


        // The buffer is sized to the request, activated and cleared here, so the stage pattern below
        // is drawn into it.
        bufferTexture[currentBufferIndex].apply {
            setSize(requested.width, requested.height)
            begin(true)
        }

        if (renderStage) {
            if (useCrop) {
                glScissor.enable()
            }
            stageShape.begin(shapeDrawProgram)
            shapeDrawProgram.setTexture(transparentIdentityTexture)
            stageShape.draw()
            stageShape.end()
            if (useCrop) {
                glScissor.disable()
            }
        }

        if (useCrop) {
            glScissor.enable()
        }

        // Sets the quad's geometry from the clamped source rect, the transformation and the
        // requested area before drawing.
        imageShape.setBounds(clampedSourceRect, transformation, requested.sourceRect)

        imageShape.begin(shapeDrawProgram)
        shapeDrawProgram.setTexture(requestedTexture)
        imageShape.draw()
        imageShape.end()

        if (useCrop) {
            glScissor.disable()
        }

        pool.recycle()

        // Premultiplied-alpha "over" blending: the destination keeps (1 − source alpha) of its
        // colour.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val settings = layerListSettings
        // The lock covers the whole layer loop and is released in finally even if rendering
        // throws.
        settings.lock()
        val ok = try {
            val layerSettingsList = settings.layerSettingsList
            try {
                val layerRequest = RequestBuilder.obtain(requested)
                layerRequest.transformation = transformation

                var layersOk = true
                // After a layer returns false, later layers are skipped, but the loop still runs
                // to the end. Interactive layers during an interactive preview are not drawn and
                // count as success.
                // So are the layers that have nothing to show (a sprite that the licence refuses).
                for (layerSettings in layerSettingsList) {
                    if (layersOk) {
                        val layer = layerSettings.layer
                        layersOk = if (renderInteractive && layer.isInteractive || !layerSettings.isValid()) {
                            true
                        } else if (layer is GlSimpleLayer) {
                            layer.render(layerRequest)
                        } else if (layer is GlTextureLayer) {
                            layer.render(layerRequest, acquireBufferForLayer(layer))
                        } else {
                            true
                        }
                    }
                    // Resets the blend function after every layer, so each layer starts with the
                    // same blending whatever the previous one set.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }
                layersOk
            } catch (e: Exception) {
                false
            }
        } finally {
            settings.unlock()
        }

        transformation.recycle()

        if (!ok) {
            flagAsIncomplete()
        }

        // currentBufferIndex points at the buffer that got the last swap, or the same buffer as
        // before if no texture layer was drawable.
        bufferTexture[currentBufferIndex].end()
        return bufferTexture[currentBufferIndex]
    }

    /**
     * Only forwards to the superclass.
     */
    override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
