/*
 * Keeps one text sticker's placement in TextLayerSettings and turns it into screen geometry
 * through pooled TransformedVector objects built from the state snapshot and the image size.
 * refreshTexture updates the TextRenderer's paint, text, width and font size, then
 * requestCacheRedraw and updateCacheSize paint the text into a GlCanvasTexture through
 * TextCacheTask, either on the calling thread or handed to its worker. onRender draws that texture
 * with the sticker program; for a non-preview request it first repaints the text straight into the
 * texture. In edit mode, draw shows snap guides and a frame overlay, and onMotionEvent moves,
 * rotates, scales or resizes the text by writing back to settings. isPainting and
 * requestRefreshTexture coalesce refreshes: a refresh asked for while painting is deferred until
 * the cache task posts overlayRefresh.
 */
package editor.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.opengl.GLES20
import app.render.CornerHandle
import app.render.DualEdgeFrame
import geometry.FloatRect
import geometry.TransformMatrix
import geometry.TransformSource
import app.videoclip.ImageSize
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.GlSimpleLayer
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteSnapGuides
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ReleasableReference
import render.RenderRequest
import text.TextRenderer

/**
 * Layer that renders a text sprite into a canvas texture and draws it with the sticker program.
 */
@SuppressLint("ViewConstructor")
open class TextLayer(stateHandler: StateHandler, private val settings: TextLayerSettings) :
    GlSimpleLayer(stateHandler), ly.img.android.pesdk.backend.model.state.manager.SettingsCallback {

    /**
     * Companion values are shared by every text layer and can be changed at runtime.
     * outlineAllowed is read in loadSettings and refreshTexture, and textCacheEnabled in
     * refreshTexture. The snap-guide defaults and rotationSteps are read once, when a layer builds
     * its snapGuides, so changing them affects only layers created afterwards.
     */
    companion object TextConfig {
        /**
         * Enables the outline pass for texts with outline glyphs.
         */
        @JvmField
        var outlineAllowed: Boolean = false

        /**
         * Enables the text cache of the renderer; with it the font size is fitted on refresh.
         */
        @JvmField
        var textCacheEnabled: Boolean = true

        /**
         * Clear color handed to the sticker program.
         */
        @JvmField
        var clearColor: FloatArray = floatArrayOf(24f / 255f, 24f / 255f, 24f / 255f, 1f)

        // Defaults handed to the snap guides of each text layer.
        @JvmField
        var defaultLineHeight: Float = 10f

        @JvmField
        var defaultPaddingLeft: Float = 0.05f

        @JvmField
        var defaultPaddingTop: Float = 0.05f

        @JvmField
        var defaultPaddingRight: Float = 0.05f

        @JvmField
        var defaultPaddingBottom: Float = 0.05f

        @JvmField
        var defaultAutoSize: Boolean = true

        @JvmField
        var defaultSnapToBounds: Boolean = true

        /**
         * rotationSteps starts out as this same array object, so writing into an element of either
         * array changes both until one of them is reassigned.
         */
        @JvmField
        var defaultRotationSteps: FloatArray = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Rotation steps the snap guides snap to.
         */
        @JvmField
        var rotationSteps: FloatArray = defaultRotationSteps
    }

    /**
     * The screen point stored at action down when an edge is touched; every later move event of
     * the same gesture reapplies it as the fixed centre point.
     */
    private var lastTouchPositionX: Float = 0f
    private var lastTouchPositionY: Float = 0f
    /**
     * touchedSprite is true only when action down hit the resize handle, and later moves then
     * resize the box instead of moving the text. touchedEdge is also true for corner handles.
     */
    private var touchedSprite: Boolean = false
    private var touchedEdge: Boolean = false

    /**
     * Set by loadSettings. Until it is true, refreshTexture returns at once and initialize reports
     * false.
     */
    private var loaded: Boolean = false
    /**
     * Set by the cache task after it paints and cleared by onRender when the texture is not
     * loaded; a preview render draws nothing while it is false.
     */
    private var canvasValid: Boolean = false

    /**
     * Volatile because the flag is written on the cache worker thread and read on the main thread.
     * It holds a refresh that was asked for during painting, and overlayRefresh consumes it.
     */
    @Volatile
    private var requestRefreshTexture: Boolean = false
    /**
     * Set by refreshTexture. It is cleared by the cache task's finally block, by
     * requestCacheRedraw or updateCacheSize when they decide not to paint, and by onPostRebound
     * and initialize.
     */
    @Volatile
    private var isPainting: Boolean = false

    /**
     * True only when outlines are allowed and the text has outline glyphs; it makes drawText run
     * the outline pass into a quarter-size bitmap.
     */
    private var dualColor: Boolean = false

    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }

    private val loadState: LoadState by lazy {
        this.stateHandler.getStateModel(LoadState::class.java)
    }

    private val tag = "TextRenderer" + System.identityHashCode(this)
    /**
     * Three scratch vectors reused across touch events. contentState holds the placement at action
     * down, sourceState is the working copy written back to settings (and is also used by
     * updateFontSize), and outputState holds the resize anchor.
     */
    private var sourceState: TransformedVector = TransformedVector()
    private var contentState: TransformedVector = TransformedVector()
    private var outputState: TransformedVector = TransformedVector()

    /**
     * Set by setBounds. The needRenew lambda below asks for a fresh size while it is true or while
     * the held size is empty, and create clears it before returning loadState.imageSize.
     */
    private var needUpdate: Boolean = true

    private val imageSizeReference = ReleasableReference<ImageSize>(
        needRenew = { needUpdate || it.isEmpty },
        create = {
            needUpdate = false
            loadState.imageSize
        }
    )

    /**
     * canvasSize is the texture size the cache task paints at. cachedSize is the size the last
     * paint was started for, and a zero in either entry makes the next updateCacheSize repaint.
     * refreshTexture, onPostRebound and initialize zero it.
     */
    private var canvasSize: IntArray = intArrayOf(0, 0)
    private var cachedSize: IntArray = intArrayOf(0, 0)
    private val textRenderer = TextRenderer()
    private val backgroundPaint: Paint = Paint()
    private val overlayRenderer: DualEdgeFrame = DualEdgeFrame()
    /**
     * Built once per layer from the companion defaults as they are at construction time.
     */
    private val snapGuides = SpriteSnapGuides(
        defaultLineHeight, defaultPaddingTop, defaultPaddingLeft, defaultPaddingRight,
        defaultPaddingBottom, defaultSnapToBounds, defaultAutoSize,
        rotationSteps, stateHandler
    )

    /**
     * The texture that both the cache task and a non-preview onRender paint into, and that the
     * sticker program samples.
     */
    private val glTexture: GlCanvasTexture by SetupInit {
        GlCanvasTexture().also {
            it.setParameters(GLES20.GL_LINEAR)
        }
    }

    private val glLayerRect: GlLayerRect by SetupInit(::GlLayerRect)

    private val glProgramSticker: GlProgramStickerDraw by SetupInit(::GlProgramStickerDraw)

    /**
     * Held for a whole cache paint, so two runs of TextCacheTask never paint the texture at the
     * same time.
     */
    private val layoutLock = ReentrantLock()

    /**
     * Used two ways: run() paints on the calling thread, and execute() hands the paint to the
     * task's worker.
     */
    private val cacheTask = TextCacheTask("$tag${System.identityHashCode(null)}", this)

    /**
     * Posted at the end of every cache paint, when isPainting is already false. The flag is
     * cleared before refreshTexture runs, so a refresh requested during the new paint sets it
     * again instead of being lost.
     */
    private val overlayRefresh = object : ThreadUtils.ThreadUtilsRunnable() {
        override fun run() {
            this@TextLayer.scheduleUpdate()
            if (requestRefreshTexture) {
                requestRefreshTexture = false
                refreshTexture()
            }
        }
    }

    /**
     * Posted from each preview onRender and from onInitialized. It calls requestCacheRedraw
     * without forcing, so a paint happens only while the layer is attached and the cache size has
     * changed enough.
     */
    private val refreshRunnable = object : ThreadUtils.ThreadUtilsRunnable() {
        override fun run() {
            requestCacheRedraw()
        }
    }

    private val fontLoaderTask = FontLoaderTask("FontLoader_" + System.identityHashCode(this) + System.identityHashCode(null), this)

    /**
     * Fonts load in the background. FontLoaderTask then posts refreshTexture, which does nothing
     * until loadSettings has set loaded.
     */
    init {
        setInteractive(true)
        fontLoaderTask.execute()
    }

    private val imageSize: ImageSize
        get() = imageSizeReference.value

    /**
     * A fifth of the text height, used as the margin added on every side of the text bounds.
     * Example: a text height of 100 gives a 20-unit margin.
     */
    private val lineHeight: Float
        get() = textRenderer.textHeight / 5f

    /**
     * When ThreadUtils.isMainThread() is true the renderer's bounds are read directly; otherwise they are
     * borrowed from renderPool.
     */
    private val obtainTextBounds: FloatRect
        get() {
            return if (ThreadUtils.isMainThread()) {
                textRenderer.getBounds(FloatRect.obtain())
            } else {
                textRenderer.renderPool.borrow(FloatRect.obtain())
            }
        }

    /**
     * Called from setBounds. It copies typeface, alignment and text from the sticker config into
     * the renderer's paint, decides on the outline pass, places the text, lays it out and then
     * paints it.
     */
    private fun loadSettings() {
        val stickerConfig = settings.stickerConfig
        val newText = stickerConfig.text
        val paint = textRenderer.paint
        paint.typeface = stickerConfig.typeface
        paint.textAlign = stickerConfig.align
        textRenderer.updateText(newText, false, paint)
        dualColor = outlineAllowed && TextRenderer.hasOutlineGlyphs(newText)

        // A placed text keeps its width; otherwise the text is re-centered and its font refitted.
        if (settings.hasInitialPosition()) updateTextWidth() else applyFullLayout()
        textRenderer.updateLayout()

        // loaded is set first, so the first load paints too.
        loaded = true
        refreshTexture()
        scheduleUpdate()
    }

    /**
     * Returns the text's box in screen coordinates, and the caller must recycle it. Example:
     * bounds 0,0 to 200,100 with a 20-unit margin become -120,-70 to 120,70, are scaled by
     * destinationWidthRaw divided by FONT_SIZE, and are then moved to the destination point. With
     * rotated false, the box ignores the rotation; draw uses both versions for the snap guides.
     */
    open fun obtainSpriteScreenBounds(rotated: Boolean = true): FloatRect {
        val current = obtainTransformedVector(getStateSnapshot())
        val screenBounds = obtainTextBounds
        val scale = current.destinationWidthRaw / TextRenderer.FONT_SIZE

        // Centers the bounds on the origin before adding the margin and scaling, assuming they
        // start at 0,0.
        screenBounds.offset(-screenBounds.right / 2, -screenBounds.bottom / 2)
        screenBounds.inset(-lineHeight, -lineHeight)
        screenBounds.scaleSize(scale)
        // Re-centres on the origin after scaling, so the translation below puts the box's centre
        // exactly on the destination point.
        screenBounds.offset(-screenBounds.centerX(), -screenBounds.centerY())

        // Translation comes first so the mirror and the rotation pivot on the sprite's center. The
        // mirror applies only to a mirrored text, the rotation only when rotated is true.
        val matrix = TransformMatrix.obtain().apply {
            postTranslate(current.destinationX, current.destinationY)
            if (settings.isHorizontalMirrored) {
                postScale(-1f, 1f, current.destinationX, current.destinationY)
            }
            if (rotated) {
                postRotate(current.destinationRotationRaw, current.destinationX, current.destinationY)
            }
        }

        // Maps the centred box through translate, mirror and rotate in place, and the box becomes
        // the result returned to the caller.
        matrix.mapRect(screenBounds)

        matrix.recycle()
        current.recycle()

        return screenBounds
    }

    /**
     * The settings callback is registered only while the layer is attached to the UI;
     * onSettingChanged also checks attached.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * Places the text in the middle of the crop rect and fits its font size.
     */
    protected open fun applyFullLayout() {
        // Objects passed through ts.add are released together by ts.recycle at the end.
        val ts = TransformSource.obtain()
        val spriteCenter = ts.add(obtainTransformedVector(getStateSnapshot()))
        val imageCanvas = ts.add(showState.getCropRectInCanvas())

        // The third value is 0.75 and the fourth 0.05 of the crop's shorter side. Example: a
        // 1000x800 crop gives 600 and 40 at the crop's centre, with rotation 0.
        spriteCenter.setDestinationDetailed(
            imageCanvas.centerX(),
            imageCanvas.centerY(),
            min(imageCanvas.width, imageCanvas.height) * 0.75f,
            0.05f * min(imageCanvas.width, imageCanvas.height),
            0f
        )

        settings.updateTransform(
            spriteCenter.normalizedSourceX,
            spriteCenter.normalizedSourceY,
            spriteCenter.sourceRotationRaw,
            spriteCenter.normalizedSourceRadiusRaw,
            spriteCenter.normalizedSourceWidth
        )

        // The mirror state is matched to the image's flip before the font is fitted, so the stored
        // placement agrees with the image.
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalMirrored) {
            settings.flipHorizontal()
        }
        updateFontSize()
        ts.recycle()
    }

    /**
     * Derives the renderer's wrap width from the stored placement without writing to settings; it
     * is used when the text already has a box and after each resize step.
     */
    fun updateTextWidth() {
        val current = obtainTransformedVector(getStateSnapshot())
        // Width is the box width * 1000 / the text size, rounded. Example: 300 and 1500 give 200.
        textRenderer.textWidthInt = (current.sourceRadiusRaw * 1000f / current.sourceWidthRaw).roundToInt()
        current.recycle()
    }

    protected fun updateFontSize() {
        val current = obtainTransformedVector(getStateSnapshot())
        // Resets sourceState to the current view before the fitted size is written into it, so its
        // normalized radius refers to the present image size.
        sourceState.setTransformationWithIntSize(getStateSnapshot(), imageSize.width, imageSize.height)
        val imageCanvas = showState.getCropRectInCanvas()
        val maxSize = current.sourceWidthRaw / 1000f
        // fitFontSize receives the canvas width divided by the text size/1000, and its result is
        // scaled back up. Example: width 1000 and size 2000 pass 500.
        sourceState.setSourceRadiusScaled(textRenderer.fitFontSize((imageCanvas.width / maxSize).roundToInt()) * maxSize)
        imageCanvas.recycle()
        // Only the box value changes; updateBoxWidth writes back the stored position, rotation and
        // width unchanged.
        updateBoxWidth(sourceState.normalizedSourceRadius)
        current.recycle()
    }

    /** Writes the width of the text's box, the rest of the placement as it is. */
    private fun updateBoxWidth(width: Double) =
        settings.updateTransform(settings.stickerX, settings.stickerY, settings.stickerRotation, width, settings.stickerWidth)

    /**
     * The cache is painted into glTexture, so not before the layer's GL setup (isInvalid is true
     * once it has run); onInitialized asks again.
     */
    open fun requestCacheRedraw(forceRedraw: Boolean = false) {
        // When painting is skipped, isPainting is cleared so that a later refreshTexture is not
        // deferred forever while waiting for a paint that never comes.
        if ((forceRedraw || attached) && !hasNoView() && isInvalid) {
            // The cache size follows the unrotated screen size of the text at the current view
            // transform.
            val screenBounds = obtainScreenBounds(getStateSnapshot())
            updateCacheSize(screenBounds.width.roundToInt(), screenBounds.height.roundToInt(), forceRedraw)
            screenBounds.recycle()
        } else {
            isPainting = false
        }
    }

    @SuppressLint("WrongThread")
    open fun updateCacheSize(width: Int, height: Int, forceRedraw: Boolean) {
        if ((forceRedraw || attached) && !hasNoView()) {
            val canvasWidth = MathUtils.clamp(width, 128, 2048)
            val canvasHeight = MathUtils.clamp(height, 128, 2048)

            val invalidate = cachedSize[0] == 0 || cachedSize[1] == 0
            val invalidWidth = 128 < abs(width - cachedSize[0])
            val invalidHeight = 128 < abs(height - cachedSize[1])

            if (invalidate || invalidWidth || invalidHeight) {
                cachedSize[0] = canvasWidth
                cachedSize[1] = canvasHeight
                canvasSize[0] = canvasWidth
                canvasSize[1] = canvasHeight
                // forceRedraw paints on the calling thread through cacheTask.run(); otherwise the
                // task is handed to cacheTask.execute().
                if (forceRedraw) {
                    this.cacheTask.run()
                } else {
                    this.cacheTask.execute()
                }
            } else {
                // Clearing the flag here keeps refreshTexture from deferring a refresh behind a
                // paint that was skipped.
                isPainting = false
            }
        }
    }

    /**
     * Like obtainSpriteScreenBounds but unplaced: the box stays centred on the origin, is scaled
     * by sourceWidthRaw divided by FONT_SIZE, and has no translation, mirror or rotation. The
     * caller recycles the result.
     */
    open fun obtainScreenBounds(baseState: TransformMatrix): FloatRect {
        val textState = obtainTransformedVector(baseState)
        val scale = textState.sourceWidthRaw / TextRenderer.FONT_SIZE

        val screenBounds = obtainTextBounds
        screenBounds.offset(-screenBounds.right / 2, -screenBounds.bottom / 2)
        screenBounds.inset(-lineHeight, -lineHeight)
        screenBounds.scaleSize(scale)

        textState.recycle()
        return screenBounds
    }

    /**
     * A null base state gives source coordinates. Callers concatenate the view transform
     * afterwards, as onRender and onTouch do. The order is translate, then mirror, then rotate,
     * all about the sprite point.
     */
    open fun obtainSpriteMatrix(): TransformMatrix {
        val textState = obtainTransformedVector(null)
        val matrix = TransformMatrix.obtain().apply {
            postTranslate(textState.sourceX, textState.sourceY)
            if (settings.isHorizontalMirrored) {
                postScale(-1f, 1f, textState.sourceX, textState.sourceY)
            }
            postRotate(textState.sourceRotationRaw, textState.sourceX, textState.sourceY)
        }
        textState.recycle()
        return matrix
    }

    /**
     * Returns a pooled vector that the caller must recycle. The stored textSize goes into the slot
     * the other methods read as the radius.
     */
    open fun obtainTransformedVector(baseState: TransformMatrix?): TransformedVector {
        val textState = TransformedVector.obtain()
        textState.setTransformationWithIntSize(baseState, imageSize.width, imageSize.height)
        textState.setSourceNormalized(
            settings.stickerX,
            settings.stickerY,
            settings.textSize,
            settings.stickerWidth,
            settings.stickerRotation
        )
        return textState
    }

    /**
     * Called by tool panel
     */
    fun applyTransformSettings(transformSettings: TransformSettings) {
        // Flip text if needed
        if (transformSettings.isHorizontalFlipped != settings.isHorizontalMirrored) {
            settings.flipHorizontal()
        }
    }

    /**
     * Update the position of the mover.
     */
    private fun updateOverlay() {
        // The frame takes its position and rotation in source coordinates along with the snapshot
        // transform, and its size from the unplaced screen bounds.
        val textState = obtainTransformedVector(getStateSnapshot())

        overlayRenderer.setTransform(getStateSnapshot())
        overlayRenderer.setPosition(textState.sourceX, textState.sourceY)
        overlayRenderer.setRotation(textState.sourceRotationRaw)

        val spriteRect = obtainScreenBounds(getStateSnapshot())
        overlayRenderer.setScaleRatio(spriteRect.width(), spriteRect.height())
        spriteRect.recycle()
        textState.recycle()
    }

    /**
     * A preview places the cached texture with the sprite matrix and posts refreshRunnable on each
     * frame, so the cache follows zoom changes. Any other request paints the text straight into
     * the texture at the resolution of the requested source rect.
     */
    override fun onRender(requested: RenderRequest) {
        val ts = TransformSource.obtain()
        val isPreview = requested.isPreview && !hasNoView()

        val sourceRect = requested.sourceRect
        val destinationRect = ts.add(obtainScreenBounds(requested.transformation))

        // In preview, nothing is drawn until the cache task has painted at least once.
        if (canvasValid || !isPreview) {
            // The crop in the requested area's coordinates: the text shows inside it only.
            val cropRect = ts.add(transformSettings.obtainCropRect())
            val spriteBase = ts.add(obtainSpriteMatrix())
            spriteBase.postConcat(requested.transformation)
            if (isPreview) {
                // The layer rect takes the text's screen bounds placed by spriteBase, and the
                // texture rect spans the same bounds, so the whole cached texture is shown.
                glLayerRect.setBounds(destinationRect, spriteBase, sourceRect)
                glLayerRect.setTextureRect(destinationRect, null, destinationRect)
                refreshRunnable.post()
            } else {
                val worker = textRenderer.renderPool.worker

                // Here the texture covers the whole requested source rect, and the text is
                // positioned inside it by textMatrix.
                glLayerRect.setBounds(sourceRect, null, sourceRect)
                glLayerRect.setTextureRect(sourceRect, null, sourceRect)

                // The mapping is built in order: the drawn text's area (0, 0 to its size) centred
                // on the origin, scaled to the destination rect, then the sprite placement, then a
                // shift so the source rect's top-left lands at the texture origin.
                val textBoundsRect = ts.add(worker.bounds)
                val textMatrix = TransformMatrix.obtain(ts)
                textMatrix.setTranslate(-textBoundsRect.width() / 2, -textBoundsRect.height() / 2)
                // Example: text bounds of 400x100 and a destination of 800x200 give a scale of 2
                // on each axis.
                textMatrix.postScale(destinationRect.width() / textBoundsRect.width(), destinationRect.height() / textBoundsRect.height())
                textMatrix.postConcat(spriteBase)
                textMatrix.postTranslate(-sourceRect.left, -sourceRect.top)

                if (sourceRect.width() > 1f || sourceRect.height() > 1f) {
                    val texture = glTexture
                    texture.resize(sourceRect.width().roundToInt(), sourceRect.height().roundToInt())
                    val canvas = texture.lockCanvas()
                    if (canvas != null) {
                        try {
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            canvas.setMatrix(textMatrix)
                            drawText(canvas, settings.stickerConfig, worker)
                        } finally {
                            // Posted in finally so it always pairs with the lock, even when drawing
                            // throws.
                            texture.unlockCanvasAndPost()
                        }
                    } else {
                        // Without a canvas, another frame is requested and nothing is drawn this
                        // time; ts is released before the early return.
                        requestRedraw()
                        ts.recycle()
                        return
                    }
                }
            }
            // Normalized crop values. Example: a crop centered at x 300 in a 1200-wide source
            // gives 0.25; the aspect is the source's width-to-height ratio.
            val cropX = (cropRect.centerX() - sourceRect.left) / sourceRect.width()
            val cropY = (cropRect.centerY() - sourceRect.top) / sourceRect.height()
            val aspectRatio = sourceRect.width() / sourceRect.height()
            val cropWidth = cropRect.width() / sourceRect.width()
            val cropHeight = cropRect.height() / sourceRect.height()

            // When the texture is not loaded, canvasValid is cleared, so the preview waits for a
            // fresh cache paint.
            if (!glTexture.isLoaded) {
                requestRedraw()
                canvasValid = false
            } else {
                glProgramSticker.setTextureType(glTexture.textureType)

                val layerRect = glLayerRect
                val program = glProgramSticker
                // begin and end bracket the program's uniforms and the draw call.
                layerRect.begin(program)

                program.setTexture(glTexture)
                program.setOpacity(1f)
                program.setColor(clearColor)
                program.setAspectRatio(aspectRatio)
                program.setCropRect(cropX, cropY, cropWidth, cropHeight)
                layerRect.draw()
                layerRect.end()
            }
        }
        ts.recycle()
    }

    /**
     * Zeroing cachedSize makes the next updateCacheSize repaint, and clearing isPainting lets the
     * scheduled update's refreshes through.
     */
    override fun onPostRebound() {
        super.onPostRebound()
        isPainting = false
        cachedSize[0] = 0
        cachedSize[1] = 0
        scheduleUpdate()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Snap guides and the frame overlay are drawn only in edit mode.
        if (settings.isInEditMode()) {
            val ts = TransformSource.obtain()
            val spriteBounds = ts.add(obtainSpriteScreenBounds(false))
            val rotatedSpriteBounds = ts.add(obtainSpriteScreenBounds(true))
            val baseScreenBounds = obtainTransformedVector(getStateSnapshot())
            val imageCanvas = ts.add(showState.getCropRectInCanvas())

            snapGuides.draw(canvas, baseScreenBounds, spriteBounds, rotatedSpriteBounds, imageCanvas)
            baseScreenBounds.recycle()
            ts.recycle()

            updateOverlay()
            overlayRenderer.draw(canvas)
        }
    }

    /**
     * needUpdate forces imageSize to be re-read before loadSettings uses it.
     */
    override fun setBounds(bounds: Rect) {
        needUpdate = true
        loadSettings()
    }

    /**
     * Handles a gesture in three phases: action down records the start placement and what was hit,
     * move events resize or transform, and action up resets the guides. Nothing happens outside
     * edit mode.
     */
    override fun onMotionEvent(event: LayerCanvas) {
        val ts = TransformSource.obtain()
        if (settings.isInEditMode()) {
            updateOverlay()
            // All three vectors are reset to the current view and image size on every event before
            // any of them is used.
            contentState.setTransformationWithIntSize(getStateSnapshot(), imageSize.width, imageSize.height)
            sourceState.setTransformationWithIntSize(getStateSnapshot(), imageSize.width, imageSize.height)
            outputState.setTransformationWithIntSize(getStateSnapshot(), imageSize.width, imageSize.height)

            val spriteBounds = ts.add(obtainSpriteScreenBounds())

            val box = ts.add(showState.getCropRectInCanvas())
            val screenEvent = event.screenEvent
            if (event.isActionDown) {
                // Start of the interaction
                contentState.setSourceNormalized(
                    settings.stickerX,
                    settings.stickerY,
                    settings.textSize,
                    settings.stickerWidth,
                    settings.stickerRotation
                )

                // Only the first pointer decides what was hit.
                val child = overlayRenderer.findChildAt(screenEvent.getPosition(0))
                if (child != null && child.getIndex() == DualEdgeFrame.handleIndex) {
                    // A hit on this handle resizes the text instead of moving it
                    touchedSprite = true
                    touchedEdge = true

                    // The resize anchor is the handle's position, with the current box width
                    // stored alongside it.
                    val handlePosition = overlayRenderer.obtainVectorPos()
                    handlePosition.setSource(child.getX(), child.getY())
                    outputState.setDestination(handlePosition.destinationX, handlePosition.destinationY)
                    handlePosition.recycle()
                    // Stores the text's current size, so outputState.destinationRadius is the base
                    // each resize step starts from.
                    outputState.setSourceRadius(settings.textSize)
                } else {
                    touchedSprite = false
                    // Corner handles do not resize. They only pin the centre point, so the text
                    // turns and scales about its own position.
                    touchedEdge = child is CornerHandle
                }
                // The start position is stored so every later event in this interaction turns and
                // scales about the same point.
                if (touchedEdge) {
                    lastTouchPositionX = contentState.destinationX
                    lastTouchPositionY = contentState.destinationY
                    screenEvent.setFixedCenterPoint(lastTouchPositionX, lastTouchPositionY)
                }

                // The start placement is passed through the snap preview with the same rotation
                // given twice, and the guides are reset afterwards.
                val rotation = contentState.destinationRotationRaw
                contentState.setDestination(
                    snapGuides.previewX(contentState.destinationX, box, spriteBounds),
                    snapGuides.previewY(contentState.destinationY, box, spriteBounds),
                    rotation = snapGuides.previewRotationSnap(rotation, rotation)
                )

                snapGuides.reset()
            } else if (event.isActionUp) {
                snapGuides.reset()
            } else {
                // Continued interaction
                if (touchedEdge) {
                    screenEvent.setFixedCenterPoint(lastTouchPositionX, lastTouchPositionY)
                }
                if (touchedSprite) {
                    val diffEvent = screenEvent.obtainTransformDifference()

                    // The new value is never below the text's height scaled by the text size/1000.
                    // Example: height 50 and size 2000 give 100.
                    val position = screenEvent.getPosition(0)
                    // Adds twice the change in the pointer's distance from the anchor. Example:
                    // radius 200 with the pointer moving from 100 to 130 away gives 200 + 260 -
                    // 200 = 260.
                    val stickerRadius = outputState.destinationRadius +
                        hypot(position[0] - outputState.destinationX, position[1] - outputState.destinationY) * 2f -
                        hypot(position[0] - diffEvent.deltaX - outputState.destinationX, position[1] - diffEvent.deltaY - outputState.destinationY) * 2f
                    val textRadius = textRenderer.textHeight * contentState.sourceWidthRaw / 1000f

                    // The minimum keeps the box from becoming smaller than the text's height.
                    sourceState.setDestinationRadius(stickerRadius.coerceAtLeast(textRadius))

                    updateBoxWidth(sourceState.normalizedSourceRadius)

                    diffEvent.recycle()

                    // Re-wraps the text to the new box after every resize step.
                    updateTextWidth()
                } else {
                    // Each move starts again from contentState, the placement recorded at action
                    // down, and then applies this event's transform difference to it.
                    sourceState.setDestinationDetailed(
                        contentState.destinationX,
                        contentState.destinationY,
                        contentState.destinationRadiusRaw,
                        contentState.destinationWidthRaw,
                        contentState.destinationRotationRaw
                    )
                    val diffEvent = screenEvent.obtainTransformDifference()

                    sourceState.translateDestination(diffEvent.deltaX, diffEvent.deltaY)
                    // Radius and width scale together. Example: a scale of 1.5 turns a radius of
                    // 200 into 300.
                    sourceState.destinationRadiusRaw = sourceState.destinationRadiusRaw * diffEvent.scale
                    sourceState.destinationWidthRaw = sourceState.destinationWidthRaw * diffEvent.scale

                    // Rotation snapping is requested with more than one finger or an edge hit.
                    val snapRotation = event.pointerCount > 1 || touchedEdge
                    val rotation = sourceState.destinationRotationRaw + diffEvent.angleDelta
                    sourceState.destinationRotationRaw = snapGuides.snapRotation(rotation, rotation, snapRotation)
                    diffEvent.recycle()
                    sourceState.setDestinationPosition(
                        snapGuides.snapX(sourceState.destinationX, box, spriteBounds),
                        snapGuides.snapY(sourceState.destinationY, box, spriteBounds)
                    )

                    // Force move inside frame
                    sourceState.setDestinationPosition(
                        MathUtils.clamp(sourceState.destinationX, box.left, box.right),
                        MathUtils.clamp(sourceState.destinationY, box.top, box.bottom)
                    )

                    settings.updateTransform(
                        sourceState.normalizedSourceX,
                        sourceState.normalizedSourceY,
                        sourceState.sourceRotationRaw,
                        sourceState.normalizedSourceRadiusRaw,
                        sourceState.normalizedSourceWidth
                    )

                    // The snap offset shifts contentState, the gesture's base, so later moves
                    // build on the snapped position.
                    if (snapGuides.hasSnapOffset()) {
                        contentState.translateDestination(snapGuides.getSnapOffsetX(), snapGuides.getSnapOffsetY())
                    }
                }
            }
            // Only while in edit mode.
            scheduleUpdate()
        }
        ts.recycle()
    }

    /**
     * Hit test only; it changes no settings. The box is grown by 10 density units on each side (20
     * px at density 2), and the touch point is mapped back through the inverted sprite-and-view
     * matrix, so rotated and mirrored text is tested in its own frame.
     */
    override fun onTouch(event: LayerCanvas): Boolean {
        val ts = TransformSource.obtain()
        val spriteOverlay = ts.add(obtainScreenBounds(getStateSnapshot()))
        spriteOverlay.inset(-density * 10, -density * 10)

        val spritePosition = ts.add(obtainSpriteMatrix())
        spritePosition.postConcat(getStateSnapshot())

        // The touch on the screen, taken back into the text's own coordinates.
        val point = event.screenEvent.getPosition(0)
        ts.add(spritePosition.obtainInverted()).mapPoints(point)
        val hit = spriteOverlay.contains(point[0], point[1])
        ts.recycle()
        return hit
    }

    /**
     * Events are ignored until the layer is attached. Content changes rebuild the texture; the
     * others only schedule an update.
     */
    override fun onSettingChanged(event: String) {
        if (attached) {
            // Events are matched by their string names, and any other event is ignored.
            when (event) {
                "TextLayerSettings.CONFIG",
                "TextLayerSettings.BOUNDING_BOX",
                "TextLayerSettings.STATE_REVERTED" -> refreshTexture()
                "TextLayerSettings.COLOR_FILTER",
                "TextLayerSettings.PLACEMENT_INVALID",
                "TextLayerSettings.EDIT_MODE",
                "TextLayerSettings.POSITION" -> scheduleUpdate()
            }
        }
    }

    /**
     * Synchronized because the cache task and onRender both draw through this method, and it
     * changes backgroundPaint and the renderer's paint. The text's area lands at 0, 0.
     */
    @Synchronized
    open fun drawText(canvas: Canvas, stickerConfig: TextStickerConfig, worker: TextRenderer.WorkerSafe) {
        val textRendererPaint = worker.paint
        // The background fills the whole text area before any text is drawn.
        backgroundPaint.color = stickerConfig.backgroundColor

        val screenBounds = worker.bounds
        canvas.save()
        try {
            canvas.translate(-screenBounds.left, -screenBounds.top)
            canvas.drawRect(screenBounds, backgroundPaint)
            // The outline pass runs in a bitmap a quarter of the bounds' size. Example: 400x100
            // bounds give a 100x25 bitmap.
            if (dualColor) {
                // The outline is drawn into a bitmap at a quarter of the size
                val offScale = 4f
                // Each side is at least 1 px, so a tiny text never produces a zero-size bitmap.
                val tmpBitmap = Bitmap.createBitmap(
                    (screenBounds.width() / offScale).roundToInt().coerceAtLeast(1),
                    (screenBounds.height() / offScale).roundToInt().coerceAtLeast(1),
                    Bitmap.Config.ARGB_8888
                )

                val bitmapCanvas = Canvas(tmpBitmap)

                bitmapCanvas.save()
                bitmapCanvas.scale(1f / offScale, 1f / offScale)
                bitmapCanvas.translate(-screenBounds.left, -screenBounds.top)

                // The first pass draws white glyphs into the bitmap.
                textRendererPaint.color = Color.WHITE
                worker.draw(bitmapCanvas, true)

                // DST_OUT erases the bitmap wherever this thicker FILL_AND_STROKE pass paints. The
                // stroke width of 8 in text units becomes 2 bitmap pixels at quarter scale.
                textRendererPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                textRendererPaint.style = Paint.Style.FILL_AND_STROKE
                textRendererPaint.strokeWidth = offScale * 2
                worker.draw(bitmapCanvas, false)
                // Style and xfermode are restored because the same paint draws the final text.
                textRendererPaint.style = Paint.Style.FILL
                textRendererPaint.xfermode = null

                bitmapCanvas.restore()

                // The quarter-size bitmap is stretched back over the full bounds, with filtering
                // from bitmapPaint.
                canvas.drawBitmap(tmpBitmap, null, screenBounds, bitmapPaint)
            }
            screenBounds.recycle()

            // The foreground pass is drawn last, on top of the background and any outline bitmap.
            textRendererPaint.color = stickerConfig.foregroundColor
            worker.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    private val bitmapPaint = Paint().apply {
        isFilterBitmap = true
    }

    /**
     * Paints the cache at canvasSize, which updateCacheSize sets before running or executing the
     * task; the layer's attached state is checked again inside the lock.
     */
    private class TextCacheTask internal constructor(
        name: String,
        private val textLayer: TextLayer
    ) : ThreadUtils.WorkerRunnable(name) {

        /**
         * The whole repaint runs under layoutLock. The finally block always clears isPainting and
         * posts overlayRefresh, so a queued refresh still runs even when drawing throws or the
         * layer is detached.
         */
        override fun run() {
            this.textLayer.layoutLock.withLock {
                try {
                    if (textLayer.attached) {
                        val textRenderer = textLayer.textRenderer.renderPool.worker
                        val screenBounds = textRenderer.bounds

                        // Clamped to 1 to 2048, while updateCacheSize already clamps to 128 to
                        // 2048.
                        val imageWidth = MathUtils.clamp(textLayer.canvasSize[0], 1, 2048)
                        val imageHeight = MathUtils.clamp(textLayer.canvasSize[1], 1, 2048)

                        if (imageWidth >= 1 && imageHeight >= 1) {
                            val texture = textLayer.glTexture
                            texture.resize(imageWidth, imageHeight)
                            val canvas = texture.lockCanvas()

                            if (canvas != null) {
                                try {
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                                    // Stretches the text area to fill the texture. Example: a
                                    // 512x256 texture for 256x128 bounds scales by 2 on each axis.
                                    val widthRatio = imageWidth / screenBounds.width()
                                    val heightRatio = imageHeight / screenBounds.height()
                                    canvas.scale(widthRatio, heightRatio)
                                    textLayer.drawText(canvas, textLayer.settings.stickerConfig, textRenderer)
                                } finally {
                                    texture.unlockCanvasAndPost()
                                }
                            }
                            textLayer.canvasValid = true
                        }
                        screenBounds.recycle()
                    }
                } finally {
                    textLayer.isPainting = false
                    textLayer.overlayRefresh.post()
                }
            }
        }
    }

    /**
     * Loads the sticker config's fonts on its worker thread, then posts refreshTexture. The
     * refresh does nothing until loadSettings has set loaded.
     */
    private class FontLoaderTask internal constructor(
        name: String,
        private val textLayer: TextLayer
    ) : ThreadUtils.WorkerRunnable(name) {

        override fun run() {
            textLayer.settings.stickerConfig.loadFonts()
            object : ThreadUtils.ThreadUtilsRunnable() {
                override fun run() {
                    textLayer.refreshTexture()
                }
            }.post()
        }
    }

    /**
     * Coalesces refreshes: while a paint runs, a normal call only sets requestRefreshTexture, and
     * overlayRefresh repeats the call after the paint. forceRefresh skips that deferral and paints
     * on the calling thread.
     */
    open fun refreshTexture(forceRefresh: Boolean = false) {
        if (!loaded) return
        if (isPainting && !forceRefresh) {
            requestRefreshTexture = true
            return
        } else {
            isPainting = true
        }
        // Zeroing cachedSize makes updateCacheSize repaint no matter how close the new size is.
        cachedSize[0] = 0
        cachedSize[1] = 0

        val paint = textRenderer.paint
        // Compares the renderer's current paint and text against the config to find out whether
        // the glyphs themselves changed.
        val refreshTypeface = paint.typeface != textConfig.typeface

        val refreshText = textRenderer.text != textConfig.text
        if (refreshText) {
            dualColor = outlineAllowed && TextRenderer.hasOutlineGlyphs(textConfig.text)
        }

        paint.textAlign = textConfig.align
        // With text and typeface unchanged, a box without a width refits the font size;
        // otherwise only the width is recomputed.
        if (!refreshTypeface && !refreshText) {
            if (settings.textSize < 0.0) {
                updateFontSize()
            } else {
                updateTextWidth()
            }
        } else {
            paint.typeface = textConfig.typeface

            // The renderer's cache follows the companion switch on every text or typeface change.
            textRenderer.enableCache = textCacheEnabled

            textRenderer.setTextCached(textConfig.text, textCacheEnabled)

            if (textCacheEnabled) {
                updateFontSize()
            } else {
                updateTextWidth()
            }
        }

        // Lays the text out again after its width or font size changed and before the cache size
        // is measured from its bounds.
        textRenderer.updateLayout()

        requestCacheRedraw(forceRefresh)
        scheduleUpdate()
    }

    private val textConfig: TextStickerConfig
        get() = settings.stickerConfig

    /**
     * Reports whether loadSettings has run. When it has, it clears isPainting and zeroes
     * cachedSize, so the next redraw paints a fresh cache.
     */
    override fun initialize(): Boolean {
        return if (loaded) {
            isPainting = false
            cachedSize[0] = 0
            cachedSize[1] = 0
            true
        } else {
            false
        }
    }

    /**
     * A text loaded before the setup is painted now: in preview nothing else asks for the cache
     * until it is valid.
     */
    override fun onInitialized() {
        refreshRunnable.post()
    }

    override fun isMovable(): Boolean {
        return false
    }

    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    /**
     * Runs on the main thread and calls refreshTexture with the force flag, so the texture is
     * painted synchronously even while another paint is marked as running.
     */
    fun forceRefresh() {
        ThreadUtils.runOnMainThread {
            refreshTexture(true)
        }
    }
}
