package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgram
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.frame.FrameRenderer
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LayerCanvas
import render.RenderRequest
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The layer of the frame: it draws the frame of [settings] around the crop, with FrameRenderer, into
 * the area that the chain asks for, in the preview and in the export.
 */
class FrameGlLayer(stateHandler: StateHandler, private val settings: FrameSettings) : GlSimpleLayer(stateHandler) {
    private val transformSettings = stateHandler[TransformSettings::class]
    private val program by SetupInit { GlProgram() }
    private val texture by SetupInit { GlImageTexture.LINEAR() }
    private val shape by SetupInit { GlRect() }

    override fun initialize() = true

    override fun onRender(requested: RenderRequest) {
        if (settings.frameConfig.isEmpty) return
        val area = requested.sourceRect
        val scale = requested.scale
        val bitmap = Bitmap.createBitmap(max(1, (area.width() * scale).roundToInt()), max(1, (area.height() * scale).roundToInt()), Bitmap.Config.ARGB_8888)
        drawFrame(Canvas(bitmap).apply { scale(scale, scale) }, area)

        texture.setBitmap(bitmap)
        shape.setBounds(area, renderRect = area)
        shape.begin(program)
        program.setTexture(texture)
        shape.draw()
        shape.end()
    }

    /**
     * Draws the frame around the crop onto [canvas], which shows [area] of the output: as wide as the
     * settings' part of the crop's shorter side, at their opacity.
     */
    fun drawFrame(canvas: Canvas, area: RectF) {
        val crop = transformSettings.obtainCropRect()
        val cropRegion = Rect()
        crop.round(cropRegion)
        val paint = Paint().apply {
            isFilterBitmap = true
            strokeWidth = settings.frameWidth * min(crop.width(), crop.height())
        }
        crop.recycle()
        FrameRenderer.draw(settings.frameConfig, canvas, cropRegion, area, settings.frameOpacity, paint)
    }

    override fun onTouch(event: LayerCanvas) = false

    override fun isMovable() = false

    override fun setBounds(bounds: Rect) {}
}
