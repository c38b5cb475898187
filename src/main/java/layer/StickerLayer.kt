package layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import geometry.FloatRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramStickerDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteSnapGuides
import ly.img.android.pesdk.backend.model.state.manager.SettingsCallback
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel
import render.RenderRequest
import kotlin.math.min

/**
 * The layer of an image sticker ([ImageStickerLayerSettings]): draws its sticker, coloured by the
 * settings' colour matrix, at its place on the image in the preview and the export; while it is
 * selected, one finger moves it, two scale and turn it, snapping to the guides of [SpriteSnapGuides].
 */
class StickerLayer(stateHandler: StateHandler, private val settings: ImageStickerLayerSettings) :
    GlSimpleLayer(stateHandler), SettingsCallback {

    /** The snapping of every sticker layer made after a change; the edge factors are parts of the image's shorter side, NaN for none. */
    companion object {
        @JvmField
        var rotationSteps = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)

        /** How near (in dp, and in degrees for a turn) a sticker must come to a guide to snap to it. */
        @JvmField
        var rotationThreshold = 8f

        private var snapTop = Float.NaN
        private var snapLeft = Float.NaN
        private var snapRight = Float.NaN
        private var snapBottom = Float.NaN
        private var snapHorizontalCenter = true
        private var snapVerticalCenter = true

        @JvmStatic
        fun setSnapTop(factor: Float) { snapTop = factor }

        @JvmStatic
        fun setSnapLeft(factor: Float) { snapLeft = factor }

        @JvmStatic
        fun setSnapRight(factor: Float) { snapRight = factor }

        @JvmStatic
        fun setSnapBottom(factor: Float) { snapBottom = factor }

        @JvmStatic
        fun setSnapHorizontalCenter(snap: Boolean) { snapHorizontalCenter = snap }

        @JvmStatic
        fun setSnapVerticalCenter(snap: Boolean) { snapVerticalCenter = snap }
    }

    private val snapGuides = SpriteSnapGuides(
        rotationThreshold, snapLeft, snapTop, snapRight, snapBottom,
        snapHorizontalCenter, snapVerticalCenter, rotationSteps, stateHandler
    )

    private val texture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }
    private val shape: GlRect by SetupInit { GlRect() }
    private val program: GlProgramStickerDraw by SetupInit { GlProgramStickerDraw() }

    /** The sticker coloured by the settings, made again when its source or colours change. */
    @Volatile
    private var stickerBitmap: Bitmap? = null
    @Volatile
    private var textureValid = false

    /** The gesture's start: the sticker's centre (image pixels), size and rotation. */
    private val start = FloatArray(4)

    init {
        setInteractive(true)
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
        stateHandler[LayerListSettings::class.java].addCallback(this)
        stateHandler[SmartStickerConfig::class.java].addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
        stateHandler[LayerListSettings::class.java].removeCallback(this)
        stateHandler[SmartStickerConfig::class.java].removeCallback(this)
    }

    override fun onSettingChanged(event: String) {
        // A smart sticker is drawn anew on each update, with what it shows then; the others stay.
        if (event == "SmartStickerConfig.UPDATE" && !settings.currentStickerConfig.stickerSource.repaint()) return
        when (event) {
            "ImageStickerLayerSettings.CONFIG", "ImageStickerLayerSettings.COLOR_FILTER", "ImageStickerLayerSettings.REMOVE_BACKGROUND", "SmartStickerConfig.UPDATE" -> {
                stickerBitmap = null
                textureValid = false
            }
            // Selected on the canvas: its options open, unless they are open.
            "LayerListSettings.SELECTED_LAYER" -> if (isSelected()) ThreadUtils.runOnMainThread {
                val menu = stateHandler[UiStateMenu::class.java]
                if (menu.activePanel !is StickerOptionToolPanel) menu.pushToolById(settings.getLayerToolId())
            }
        }
        scheduleUpdate()
    }

    /** The image's size in pixels, the space that the sticker lies in. */
    private fun imageArea(): FloatRect = stateHandler[LoadState::class.java].imageSize.let {
        FloatRect.obtain(0f, 0f, it.width.toFloat(), it.height.toFloat())
    }

    /** The sticker's unturned rect on the image: its longer side is its size times the image's shorter side. */
    fun obtainSpriteRect(area: FloatRect = imageArea()): FloatRect {
        val base = min(area.width, area.height)
        val width = (settings.stickerWidth * base).toFloat()
        val height = (settings.stickerHeight * base).toFloat()
        val x = (settings.stickerX * area.width).toFloat()
        val y = (settings.stickerY * area.height).toFloat()
        return FloatRect.obtain(x - width / 2, y - height / 2, x + width / 2, y + height / 2)
    }

    /** Turns and mirrors the sprite rect about its centre, as the sticker lies. */
    private fun spriteMatrix(rect: RectF) = Matrix().apply {
        if (settings.isHorizontalMirrored) postScale(-1f, 1f, rect.centerX(), rect.centerY())
        postRotate(settings.stickerRotation, rect.centerX(), rect.centerY())
    }

    override fun initialize() = true

    /** The sticker as a bitmap with the colour matrix (colours, adjustments, opacity) on it. */
    private fun loadSticker(): Bitmap? = stickerBitmap ?: settings.currentStickerConfig.stickerSource.let { source ->
        // A sticker that draws itself (a smart sticker) reads the session through the editor's context.
        if (source.context == null) source.context = showState.getView()?.context
        val size = source.size
        if (size.width <= 0 || size.height <= 0) return null
        settings.serializeAspect = size.width.toDouble() / size.height
        val plain = source.getBitmap(size.width, size.height)
            ?.let { if (settings.isRemoveBackground) settings.removeBackground(it) else it } ?: return null
        Bitmap.createBitmap(plain.width, plain.height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawBitmap(plain, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(settings.colorMatrix) })
            stickerBitmap = it
        }
    }

    override fun onRender(requested: RenderRequest) {
        val bitmap = loadSticker() ?: return
        if (!textureValid) {
            texture.setBitmap(bitmap)
            textureValid = true
        }
        val rect = obtainSpriteRect()
        val matrix = spriteMatrix(rect).apply { postConcat(requested.transformation) }
        shape.setBounds(rect, matrix, requested.sourceRect)
        shape.begin(program)
        program.setTexture(texture)
        program.setOpacity(1f)
        program.setColor(floatArrayOf(0f, 0f, 0f, 0f))
        program.setAspectRatio(requested.width.toFloat() / requested.height.coerceAtLeast(1))
        program.setCropRect(0.5f, 0.5f, 1f, 1f)
        shape.draw()
        shape.end()
        rect.recycle()
    }

    /** Claims a touch on the sticker, where it lies turned on the image. */
    override fun onTouch(event: LayerCanvas): Boolean {
        val point = event.getPosition(0)
        val rect = obtainSpriteRect()
        Matrix().also { spriteMatrix(rect).invert(it) }.mapPoints(point)
        return rect.contains(point[0], point[1]).also { rect.recycle() }
    }

    override fun isMovable() = true

    override fun setBounds(bounds: android.graphics.Rect) {}

    /** Moves (one finger), scales and turns (two) the selected sticker, snapped to the guides. */
    override fun onMotionEvent(event: LayerCanvas) {
        val area = imageArea()
        if (event.isActionDown) {
            val rect = obtainSpriteRect(area)
            start[0] = rect.centerX()
            start[1] = rect.centerY()
            start[2] = settings.stickerSize.toFloat()
            start[3] = settings.stickerRotation
            rect.recycle()
            snapGuides.reset()
        } else if (event.isActionUp) {
            snapGuides.reset()
        } else {
            val difference = event.obtainTransformDifference()
            val size = start[2] * difference.scale
            val rotation = snapGuides.snapRotation(start[3] + difference.angleDelta, difference.angleDelta, event.pointerCount > 1)
            val rect = obtainSpriteRect(area)
            val x = snapGuides.snapX(start[0] + difference.deltaX, area, rect)
            val y = snapGuides.snapY(start[1] + difference.deltaY, area, rect)
            difference.recycle()
            rect.recycle()
            settings.updateTransform((x / area.width).toDouble(), (y / area.height).toDouble(), rotation, size.toDouble())
        }
        area.recycle()
        scheduleUpdate()
    }

    /** The snap guides over the selected sticker. */
    override fun draw(canvas: Canvas) {
        if (!isSelected()) return
        val area = imageArea()
        val canvasTransformation = showState.getCanvasTransformation()
        canvas.save()
        canvas.concat(canvasTransformation)
        canvasTransformation.recycle()
        val rect = obtainSpriteRect(area)
        val vector = TransformedVector().apply {
            setDestination(rect.centerX(), rect.centerY(), rotation = settings.stickerRotation)
        }
        snapGuides.draw(canvas, vector, rect, rect, area)
        canvas.restore()
        rect.recycle()
        area.recycle()
    }
}
