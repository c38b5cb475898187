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
import ly.img.android.pesdk.backend.layer.base.d_2
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.o0_2
import render.RenderRequest

@SuppressLint("ViewConstructor")
class TransformLayer(
    stateHandler: StateHandler,
) : d_2(stateHandler) {
    private var transformSettings: TransformSettings = stateHandler.getStateModel(TransformSettings::class.java)

    init {
        s(false)
    }

    private lateinit var layerShape: GlRect
    private lateinit var scissor: GlClearScissor
    private lateinit var texture: GlImageTexture
    private lateinit var programLayerDraw: GlProgram
    private val unitQuad = floatArrayOf(0F, 0F, 0F, 1F, 1F, 0F, 1F, 1F)
    private val transformedPoints = FloatArray(8)
    private val mappedPoints = FloatArray(8)

    private val boundsRect = Rect()
    private val boundsRectF = RectF()

    /**
     * Builds the layer texture as a 512x512 ARGB bitmap, matching the 512x512 size used by
     * centeredRect.
     */
    private fun fillTexture() {
        val textureSize = FloatRect.obtain(0, 0, 512, 512)
        val bitmap = ly.img.android.f_2.a(
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888),
            textureSize,
            0f,
            0f
        )

        textureSize.recycle()
        this.texture.setBitmap(bitmap)
    }

    override fun C() {
        super.C()
    }

    override fun m(event: o0_2) {

    }

    override fun n(event: o0_2): Boolean {
        return false
    }

    override fun J(requested: RenderRequest) {
        // The scissor clips drawing to the transformed stage rect within the target.
        val stageRect = transformSettings.k1(requested.transformation)
        val targetRect = requested.sourceRect
        this.scissor.setScissor(stageRect, targetRect).enable()

        // The corners come from a 512x512 rect centred on the stage rect's centre.
        val imageSize = centeredRect(stageRect)
        imageSize.toPoints(mappedPoints)
        imageSize.recycle()
        stageRect.recycle()

        // mapPoints is the same array as mappedPoints, so mapping writes into mappedPoints
        // directly.
        var mapPoints: FloatArray = mappedPoints
        var transformMatrix = TransformMatrix.obtain()
        requested.transformation
        transformMatrix.mapPoints(mapPoints)
        transformMatrix.recycle()

        // Both arrays start from the same corners before l_2.c and l_2.e convert each one
        // separately against targetRect.
        System.arraycopy(mapPoints, 0, transformedPoints, 0, 8)
        GlRectConstants.toTextureCoordinates(mapPoints, targetRect)
        GlRectConstants.toVertices(transformedPoints, targetRect)


        this.layerShape.setShape(transformedPoints, unitQuad)
        this.layerShape.begin(this.programLayerDraw)
        this.programLayerDraw.setTexture(texture)
        // Draws the quad as a 4-vertex GL_TRIANGLE_STRIP.
        GLES20.glDrawArrays(5, 0, 4)
        this.layerShape.end()

        this.scissor.disable()
    }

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

    override fun f(rect: Rect) {
        this.boundsRect.set(rect)
        this.boundsRectF.set(rect)
    }

    override fun z(): Boolean {
        this.scissor = GlClearScissor()
        this.layerShape = GlRect(GlRectConstants.FULL_RECT, false)

        val colorTexture = GlImageTexture()
        colorTexture.setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        this.texture = colorTexture
        // The texture is filled once during setup; J only draws it.
        fillTexture()

        this.programLayerDraw = GlProgram()

        return true
    }

    override fun b(): Boolean {
        return false
    }
}
