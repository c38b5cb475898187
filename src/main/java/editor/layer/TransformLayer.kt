/*
 * Draws a texture holding a 512x512 ARGB bitmap, whose pixels start transparent, as a quad centred
 * in the stage rect and clipped to that rect by a scissor. The layer is not interactive, since
 * touches return false and motion events are ignored. initialize must run first: it creates the
 * shape, scissor, program and texture and uploads the bitmap once. Each onRender then places the
 * stage rect from TransformSettings, fits a 512x512 rect inside it, converts the corners to
 * vertices and draws them as a four-vertex triangle strip.
 */
package editor.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import geometry.FloatRect
import geometry.TransformMatrix
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LayerCanvas
import render.RenderRequest

@SuppressLint("ViewConstructor")
class TransformLayer(
    stateHandler: StateHandler,
) : GlSimpleLayer(stateHandler) {
    /**
     * Fetched once at construction; onRender reads it for every request to place the stage rect.
     */
    private var transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    init {
        setInteractive(false)
    }

    private lateinit var layerShape: GlRect
    private lateinit var scissor: GlClearScissor
    private lateinit var texture: GlImageTexture
    private lateinit var programLayerDraw: GlProgram
    /**
     * Texture coordinates for the four strip corners, paired with transformedPoints so the whole
     * texture covers the quad.
     */
    private val unitQuad = floatArrayOf(0F, 0F, 0F, 1F, 1F, 0F, 1F, 1F)
    private val transformedPoints = FloatArray(8)
    private val mappedPoints = FloatArray(8)

    private val boundsRect = Rect()
    private val boundsRectF = RectF()

    /**
     * Creates a new 512x512 ARGB_8888 bitmap and hands it to texture; it runs only from
     * initialize, after texture is assigned.
     */
    private fun fillTexture() {
        val textureSize = FloatRect.obtain(0, 0, 512, 512)
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888)

        textureSize.recycle()
        this.texture.setBitmap(bitmap)
    }

    override fun scheduleUpdate() {
        super.scheduleUpdate()
    }

    override fun onMotionEvent(event: LayerCanvas) {

    }

    override fun onTouch(event: LayerCanvas): Boolean {
        return false
    }

    override fun onRender(requested: RenderRequest) {
        // stageRect is pooled and recycled once its corners have been taken; the scissor limits
        // drawing to it within targetRect's space.
        val stageRect = transformSettings.transformRect(FloatRect.obtain(), requested.transformation)
        val targetRect = requested.sourceRect
        this.scissor.setScissor(stageRect, targetRect).enable()

        val imageSize = centeredRect(stageRect)
        imageSize.toPoints(mappedPoints)
        imageSize.recycle()
        stageRect.recycle()

        // The corners pass through a freshly obtained pooled TransformMatrix, which is recycled
        // right after mapping.
        var transformMatrix = TransformMatrix.obtain()
        transformMatrix.mapPoints(mappedPoints)
        transformMatrix.recycle()

        // Both arrays start from the same corners before toTextureCoordinates and toVertices
        // convert each one separately against targetRect.
        System.arraycopy(mappedPoints, 0, transformedPoints, 0, 8)
        GlRectConstants.toTextureCoordinates(mappedPoints, targetRect)
        GlRectConstants.toVertices(transformedPoints, targetRect)


        // Vertices come from transformedPoints and texture coordinates from unitQuad, so
        // mappedPoints does not feed the shape.
        this.layerShape.setShape(transformedPoints, unitQuad)
        this.layerShape.begin(this.programLayerDraw)
        this.programLayerDraw.setTexture(texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        this.layerShape.end()

        this.scissor.disable()
    }

    /**
     * Fits a 512x512 size against the context rect's width and height through
     * generateCenteredRect, then centres it on the context rect; the pooled result must be
     * recycled by the caller, as onRender does.
     */
    fun centeredRect(contextRect: RectF): FloatRect {
        val result: FloatRect = FloatRect.obtain()
        return FloatRect.generateCenteredRect(
            result,
            512.0,
            512.0,
            contextRect.width(),
            contextRect.height(),
            false
        ).setCenter(contextRect.centerX(), contextRect.centerY())
    }

    /**
     * Stores the bounds without scheduling an update.
     */
    override fun setBounds(rect: Rect) {
        this.boundsRect.set(rect)
        this.boundsRectF.set(rect)
    }

    /**
     * Always returns true. fillTexture must run after texture is assigned, because it writes into
     * that field.
     */
    override fun initialize(): Boolean {
        this.scissor = GlClearScissor()
        this.layerShape = GlRect(GlRectConstants.FULL_RECT, false)

        val colorTexture = GlImageTexture()
        colorTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        this.texture = colorTexture
        // The texture is filled once during setup; onRender only draws it.
        fillTexture()

        this.programLayerDraw = GlProgram()

        return true
    }

    override fun isMovable(): Boolean {
        return false
    }
}
