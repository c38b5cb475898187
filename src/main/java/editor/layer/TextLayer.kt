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
import app.model.StickerConfig
import app.render.CornerHandle
import app.render.DualEdgeFrame
import geometry.FloatRect
import geometry.TransformMatrix
import geometry.TransformSource
import app.videoclip.ImageSize
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.layer.base.d_2
import ly.img.android.pesdk.backend.layer.base.e_2
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.a_2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.o0_2
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.x0_2
import ly.img.android.pesdk.utils.ReleasableReference
import render.RenderRequest
import text.TextRenderer

/**
 * Layer that renders a text sprite into a canvas texture and draws it with the sticker program.
 */
@SuppressLint("ViewConstructor")
open class TextLayer(stateHandler: StateHandler, private val settings: TextLayerSettings) :
    d_2(stateHandler), ly.img.android.pesdk.backend.model.state.manager.SettingsCallback {

    /**
     * Mutable settings shared by every TextLayer.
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
         * Steps every 45 degrees; 0 and 360 are both listed.
         */
        @JvmField
        var defaultRotationSteps: FloatArray = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Rotation steps the snap guides snap to.
         */
        @JvmField
        var rotationSteps: FloatArray = defaultRotationSteps
    }

    private var lastTouchPositionX: Float = 0f
    private var lastTouchPositionY: Float = 0f
    private var touchedSprite: Boolean = false
    private var touchedEdge: Boolean = false

    private var loaded: Boolean = false
    private var canvasValid: Boolean = false

    /**
     * These flags are written by the cache task and read by callers on other threads.
     */
    @Volatile
    private var requestRefreshTexture: Boolean = false
    @Volatile
    private var isPainting: Boolean = false

    private var dualColor: Boolean = false

    private val transformStateLazy: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java) as TransformSettings
    }

    private val loadStateLazy: LoadState by lazy {
        this.stateHandler.getStateModel(LoadState::class.java) as LoadState
    }

    private val tag = "TextRenderer" + System.identityHashCode(this)
    private var sourceState: TransformedVector = TransformedVector()
    private var contentState: TransformedVector = TransformedVector()
    private var outputState: TransformedVector = TransformedVector()

    private var needUpdate: Boolean = true

    /**
     * Recomputed when needUpdate is set or the last result was empty; the producer clears the flag
     * first.
     */
    private val textDataLazy = ReleasableReference<ImageSize>(
        needRenew = { needUpdate || it.isEmpty },
        create = {
            needUpdate = false
            loadStateLazy.C()
        }
    )

    private var canvasSize: IntArray = intArrayOf(0, 0)
    private var cachedSize: IntArray = intArrayOf(0, 0)
    private val textRenderer = TextRenderer()
    private val backgroundPaint: Paint = Paint()
    private val overlayRenderer: DualEdgeFrame = DualEdgeFrame()
    /**
     * Plain values are read once here; later changes to the companion only reach layers created
     * afterwards.
     */
    private val layerState = a_2(
        defaultLineHeight, defaultPaddingTop, defaultPaddingLeft, defaultPaddingRight,
        defaultPaddingBottom, defaultSnapToBounds, defaultAutoSize,
        rotationSteps, stateHandler
    )

    /**
     * Linear filtering because the cached text is drawn scaled.
     */
    private val glTexture: GlCanvasTexture by e_2.a_2 {
        GlCanvasTexture().also {
            it.setParameters(GLES20.GL_LINEAR)
        }
    }

    private val glLayerRect: GlLayerRect by e_2.a_2(::GlLayerRect)

    private val glProgramSticker: GlProgramStickerDraw by e_2.a_2(::GlProgramStickerDraw)

    private val layoutLock = ReentrantLock()

    /**
     * identityHashCode(null) is 0, so the name is the tag followed by 0.
     */
    private val cacheTask = TextCacheTask("$tag${System.identityHashCode(null)}", this)

    /**
     * Posted at the end of every cache task. It replays at most one refresh that was queued while
     * isPainting was set.
     */
    private val overlayRefresh = object : ThreadUtils.ThreadUtilsRunnable() {
        override fun run() {
            this@TextLayer.C()
            if (requestRefreshTexture) {
                requestRefreshTexture = false
                refreshTexture()
            }
        }
    }

    private val refreshRunnable = object : ThreadUtils.ThreadUtilsRunnable() {
        override fun run() {
            requestCacheRedraw()
        }
    }

    private val fontLoaderThread = FontLoaderTask("FontLoader_" + System.identityHashCode(this) + System.identityHashCode(null), this)

    init {
        s(true)
        fontLoaderThread.execute()
    }

    private val textData: ImageSize
        get() = textDataLazy.value

    /**
     * Example: a text height of 50 gives 10.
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

    private fun loadSettings() {
        val stickerConfig = settings.D0()
        val newText = stickerConfig.text
        val paint = textRenderer.paint
        paint.typeface = stickerConfig.typeface
        paint.textAlign = stickerConfig.textAlign
        textRenderer.updateText(newText, false, paint)
        // Outline drawing needs both the global switch and outline glyphs in the text.
        dualColor = outlineAllowed && TextRenderer.hasOutlineGlyphs(newText)

        // X0() keeps the current width; otherwise the text is re-centered and its font refitted.
        if (settings.X0()) updateTextWidth() else applyFullLayout()
        textRenderer.updateLayout()

        // On the first load, loaded is still false here, so this call returns without painting.
        // Later calls go through.
        refreshTexture()
        loaded = true
        C()
    }

    open fun obtainSpriteScreenBounds(rotated: Boolean = true): FloatRect {
        val current = obtainTransformedVector(w())
        val screenBounds = obtainTextBounds
        val rotationRAD = current.destinationWidthRaw / 1000f

        // Centers the bounds on the origin before scaling and rotating, assuming they start at
        // 0,0.
        screenBounds.offset(-screenBounds.right() / 2, -screenBounds.bottom() / 2)
        screenBounds.scale(lineHeight)
        screenBounds.rotate(rotationRAD)
        screenBounds.offset(-screenBounds.centerX(), -screenBounds.centerY())

        // Translation comes first so the mirror and the rotation pivot on the sprite's center. The
        // mirror applies only when Y0() is set, the rotation only when rotated is true.
        val matrix = TransformMatrix.obtain().apply {
            postTranslate(current.destinationX, current.destinationY)
            if (settings.Y0()) {
                postScale(-1f, 1f, current.destinationX, current.destinationY)
            }
            if (rotated) {
                postRotate(current.destinationRotationRaw, current.destinationX, current.destinationY)
            }
        }

        matrix.mapRect(screenBounds)

        // The returned bounds belong to the caller, who must recycle them.
        matrix.recycle()
        current.recycle()

        return screenBounds
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.a(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.w(this)
    }

    /**
     * Places the text in the middle of the crop rect and fits its font size.
     */
    protected open fun applyFullLayout() {
        // Each pooled object is attached to ts, so the single ts.recycle() at the end releases
        // them together.
        val ts = TransformSource.obtain()
        val spriteCenter = obtainTransformedVector(w())
        ts.pool.setParent(spriteCenter)
        ts.recycler = spriteCenter

        val imageCanvas = q().A0()
        ts.pool.setParent(imageCanvas)
        ts.recycler = imageCanvas

        // Centers the sprite on the crop rect, using 0.75 and 0.05 of its shorter side. Example: a
        // 1200x800 rect gives 600 and 40.
        spriteCenter.setDestinationDetailed(
            imageCanvas.centerX(),
            imageCanvas.centerY(),
            min(imageCanvas.getWidth(), imageCanvas.getHeight()) * 0.75f,
            0.05f * min(imageCanvas.getWidth(), imageCanvas.getHeight()),
            0f
        )

        settings.e1(
            spriteCenter.normalizedSourceX,
            spriteCenter.normalizedSourceY,
            spriteCenter.sourceRotationRaw,
            spriteCenter.normalizedSourceRadiusRaw,
            spriteCenter.normalizedSourceWidth
        )

        if (transformStateLazy.f1() != settings.Y0()) {
            settings.u0()
        }
        updateFontSize()
        ts.recycle()
    }

    fun updateTextWidth() {
        val current = obtainTransformedVector(w())
        // Width is W() * 1000 / Q(), rounded. Example: W 300 and Q 1500 give 200.
        textRenderer.textWidthInt = (current.sourceRadiusRaw * 1000f / current.sourceWidthRaw).roundToInt()
        current.recycle()
    }

    protected fun updateFontSize() {
        val current = obtainTransformedVector(w())
        sourceState.setTransformationWithIntSize(w(), textData.width, textData.height)
        val imageCanvas = q().A0()
        val maxSize = current.sourceWidthRaw / 1000f
        // fitFontSize receives the canvas width divided by Q()/1000, and its result is scaled back
        // up. Example: width 1000 and Q 2000 pass 500.
        sourceState.setSourceRadiusScaled(textRenderer.fitFontSize((imageCanvas.getWidth() / maxSize).roundToInt()) * maxSize)
        imageCanvas.recycle()
        settings.l1(sourceState.normalizedSourceRadius)
        current.recycle()
    }

    open fun requestCacheRedraw(forceRedraw: Boolean = false) {
        if ((forceRedraw || I()) && !A()) {
            val screenBounds = obtainScreenBounds(w())
            updateCacheSize(screenBounds.getWidth().roundToInt(), screenBounds.getHeight().roundToInt(), forceRedraw)
            screenBounds.recycle()
        } else {
            // Clears isPainting for the same reason when no redraw is attempted.
            isPainting = false
        }
    }

    /**
     * Sides are clamped to 128..2048. A repaint happens only when the cache is marked empty (a
     * zero side) or a requested side differs from the cached one by more than 128. Example: cached
     * 512, request 600 differs by 88 and keeps the cache; 700 differs by 188 and repaints.
     */
    @SuppressLint("WrongThread")
    open fun updateCacheSize(width: Int, height: Int, forceRedraw: Boolean) {
        if ((forceRedraw || I()) && !A()) {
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
                // isPainting must be cleared when nothing is painted, or every later
                // refreshTexture would only queue itself.
                isPainting = false
            }
        }
    }

    open fun obtainScreenBounds(baseState: TransformMatrix): FloatRect {
        val textState = obtainTransformedVector(baseState)
        val rotationRAD = textState.sourceWidthRaw / 1000f

        val screenBounds = obtainTextBounds
        screenBounds.offset(-screenBounds.right() / 2, -screenBounds.bottom() / 2)
        screenBounds.scale(lineHeight)
        screenBounds.rotate(rotationRAD)

        textState.recycle()
        return screenBounds
    }

    open fun obtainSpriteMatrix(): TransformMatrix {
        val textState = obtainTransformedVector(null)
        val matrix = TransformMatrix.obtain().apply {
            postTranslate(textState.sourceX, textState.sourceY)
            if (settings.Y0()) {
                postScale(-1f, 1f, textState.sourceX, textState.sourceY)
            }
            postRotate(textState.sourceRotationRaw, textState.sourceX, textState.sourceY)
        }
        textState.recycle()
        return matrix
    }

    /**
     * Returns a pooled object; every caller recycles it.
     */
    open fun obtainTransformedVector(baseState: TransformMatrix?): TransformedVector {
        val textState = TransformedVector.obtain()
        textState.setTransformationWithIntSize(baseState, textData.width, textData.height)
        textState.setSourceNormalized(
            settings.Q0(),
            settings.U0(),
            settings.M0(),
            settings.K0(),
            settings.I0()
        )
        return textState
    }

    /**
     * Called by tool panel
     */
    fun applyTransformSettings(transformSettings: TransformSettings) {
        // Flip text if needed
        if (transformSettings.f1() != settings.Y0()) {
            settings.t0()
        }
    }

    /**
     * Update the position of the mover.
     */
    private fun updateOverlay() {
        obtainScreenBounds(w())
        val textState = TransformedVector.obtain()
        textState.setTransformationWithIntSize(w(), textData.width, textData.height)
        textState.setSourceNormalized(
            settings.Q0(),
            settings.U0(),
            settings.M0(),
            settings.K0(),
            settings.I0()
        )

        val destRect = FloatRect.obtain()
        overlayRenderer.setTransformation(w())
        overlayRenderer.setPositions(textState.sourceX, textState.sourceY)
        overlayRenderer.setRotation(textState.sourceRotationRaw)
        destRect.recycle()

        val spriteRect = obtainScreenBounds(w())
        overlayRenderer.updateSize(spriteRect.width(), spriteRect.height())
        spriteRect.recycle()
        textState.recycle()
    }

    override fun J(requested: RenderRequest) {
        val ts = TransformSource.obtain()
        val isPreview = requested.isPreview && !A()

        val info_sourceRect = requested.sourceRect
        val destinationRect = obtainScreenBounds(requested.transformation)

        ts.pool.setParent(destinationRect)
        ts.recycler = destinationRect

        // A preview draws only once the cache texture is valid. A final render always repaints the
        // text at the source rect's size.
        if (canvasValid || !isPreview) {
            val spriteRect = transformStateLazy.k1(requested.transformation)
            ts.pool.setParent(spriteRect)
            ts.recycler = spriteRect
            val spriteBase = obtainSpriteMatrix()
            ts.pool.setParent(spriteBase)
            ts.recycler = spriteBase
            spriteBase.postConcat(requested.transformation)
            if (isPreview) {
                glLayerRect.setBounds(destinationRect, spriteBase, info_sourceRect)
                glLayerRect.setTextureRect(destinationRect, spriteBase, spriteRect)
                // In preview the cached texture is reused, and a cache resize to the new screen
                // bounds is requested afterwards.
                refreshRunnable.post()
            } else {
                val textBounds = textRenderer.renderPool.worker

                glLayerRect.setBounds(info_sourceRect, null, info_sourceRect)
                glLayerRect.setTextureRect(info_sourceRect, null, spriteRect)

                // Corners of the GL unit square, mapped from the text bounds to the destination rect
                val localPoints = floatArrayOf(
                    -1f, +1f,
                    -1f, -1f,
                    +1f, +1f,
                    +1f, -1f
                )

                val drawPoints = floatArrayOf(
                    -1f, +1f,
                    -1f, -1f,
                    +1f, +1f,
                    +1f, -1f
                )

                val transformationC = TransformMatrix.obtain(ts)

                val textBoundsRect = textBounds.bounds
                ts.pool.setParent(textBoundsRect)
                ts.recycler = textBoundsRect

                // Moves the text bounds to the origin, matching the translate(-left, -top) inside
                // drawText.
                textBoundsRect.offset(-textBoundsRect.left(), -textBoundsRect.top())
                textBoundsRect.mapPoints(localPoints)

                destinationRect.mapPoints(drawPoints)

                // The mapping is built in order: corners from text space to the destination rect,
                // then the sprite placement, then a shift so the source rect's top-left lands at
                // the texture origin.
                transformationC.setPolyPoints(localPoints, drawPoints)
                transformationC.postConcat(spriteBase)
                transformationC.postTranslate(-info_sourceRect.left(), -info_sourceRect.top())

                // The texture is repainted only when the source rect is wider or taller than 1.
                if (info_sourceRect.getWidth() > 1f || info_sourceRect.getHeight() > 1f) {
                    val texture = glTexture
                    texture.resize(info_sourceRect.getWidth().roundToInt(), info_sourceRect.getHeight().roundToInt())
                    val canvas = texture.lockCanvas()
                    if (canvas != null) {
                        try {
                            // The texture is reused, so its old pixels are cleared first.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            canvas.setMatrix(transformationC)
                            drawText(canvas, settings.D0(), textBounds)
                        } finally {
                            // K() runs in finally so it always pairs with J(), even when drawing
                            // throws.
                            texture.unlockCanvasAndPost()
                        }
                    } else {
                        // Without a canvas nothing is drawn this frame, and ts is released before
                        // returning.
                        G()
                        ts.recycle()
                        return
                    }
                }
            }
            // Normalized crop values. Example: a sprite centered at x 300 in a 1200-wide source
            // gives 0.25; cropScaleX is the source's width-to-height ratio.
            val cropX = spriteRect.centerX() / info_sourceRect.getWidth()
            val cropY = spriteRect.centerY() / info_sourceRect.getHeight()
            val cropScaleX = info_sourceRect.getWidth() / info_sourceRect.getHeight()
            val cropScaleY = spriteRect.getWidth() / info_sourceRect.getWidth()
            val cropScaleYEnd = spriteRect.getHeight() / info_sourceRect.getHeight()

            // An unusable texture resets canvasValid, so previews skip drawing until the cache is
            // repainted.
            if (!glTexture.isLoaded) {
                G()
                canvasValid = false
            } else {
                glProgramSticker.setTextureType(glTexture.textureType)

                val layerRect = glLayerRect
                val program = glProgramSticker
                layerRect.begin(program)

                program.setTexture(glTexture)
                program.setOpacity(settings.v0())
                program.setColor(clearColor)
                program.setAspectRatio(cropScaleX)
                program.setCropRect(cropX, cropY, cropScaleY, cropScaleYEnd)
                layerRect.draw()
                layerRect.end()
            }
        }
        ts.recycle()
    }

    /**
     * Zeroing cachedSize makes the next cache request repaint.
     */
    override fun K() {
        super.K()
        isPainting = false
        cachedSize[0] = 0
        cachedSize[1] = 0
        C()
    }

    override fun e(canvas: Canvas) {
        super.e(canvas)
        if (settings.l0()) {
            val ts = TransformSource.obtain()
            val snapGuides = layerState
            val spriteBounds = obtainSpriteScreenBounds(false)
            ts.pool.setParent(spriteBounds)
            ts.recycler = spriteBounds
            val rotatedSpriteBounds = obtainSpriteScreenBounds(true)
            ts.pool.setParent(rotatedSpriteBounds)
            ts.recycler = rotatedSpriteBounds
            val baseScreenBounds = obtainTransformedVector(w())
            ts.pool.setParent(baseScreenBounds)
            ts.recycler = baseScreenBounds
            val imageCanvas = q().A0()
            ts.pool.setParent(imageCanvas)
            ts.recycler = imageCanvas

            snapGuides.a(canvas, baseScreenBounds, spriteBounds, rotatedSpriteBounds, imageCanvas)
            ts.recycle()

            updateOverlay()
            overlayRenderer.draw(canvas)
        }
    }

    /**
     * needUpdate forces textData to be re-read before loadSettings uses it.
     */
    override fun f(rect: Rect) {
        D(q().D0())
        needUpdate = true
        loadSettings()
    }

    override fun m(event: o0_2) {
        val ts = TransformSource.obtain()
        if (settings.l0()) {
            updateOverlay()
            contentState.setTransformationWithIntSize(w(), textData.width, textData.height)
            sourceState.setTransformationWithIntSize(w(), textData.width, textData.height)
            outputState.setTransformationWithIntSize(w(), textData.width, textData.height)

            val spriteCenter = obtainSpriteScreenBounds()
            ts.pool.setParent(spriteCenter)
            ts.recycler = spriteCenter

            val box = q().c0(w(), FloatRect.obtain(ts))
            if (event.G()) {
                // Start of the interaction
                contentState.setSourceNormalized(
                    settings.Q0(),
                    settings.U0(),
                    settings.M0(),
                    settings.K0(),
                    settings.I0()
                )

                val child = overlayRenderer.findChildAt(event.C().A(0))
                if (child != null && child.index == DualEdgeFrame.ElementLT) {
                    // A hit on this handle resizes the text instead of moving it
                    touchedSprite = true
                    touchedEdge = true

                    // The resize anchor is the handle's position, with the current M0() stored
                    // alongside it.
                    val handlePosition = overlayRenderer.obtainPosition()
                    handlePosition.setSource(child.x(), child.y())
                    outputState.setDestination(handlePosition.destinationX, handlePosition.destinationY)
                    handlePosition.recycle()
                    outputState.setSourceRadius(settings.M0())
                } else {
                    touchedSprite = false
                    touchedEdge = child is CornerHandle
                }
                // The start position is stored so every later event in this interaction receives
                // the same Q() call.
                if (touchedEdge) {
                    lastTouchPositionX = contentState.destinationX
                    lastTouchPositionY = contentState.destinationY
                    event.C().Q(lastTouchPositionX, lastTouchPositionY)
                }

                val diffEvent = event.C().N()
                ts.pool.setParent(diffEvent)
                ts.recycler = diffEvent

                val rotation = diffEvent.r
                contentState.setDestination(
                    layerState.j(contentState.destinationX, box, spriteCenter),
                    layerState.l(contentState.destinationY, box, spriteCenter),
                    rotation = layerState.h(contentState.destinationRotationRaw, rotation)
                )

                layerState.m()
            } else if (event.I()) {
                layerState.m()
            } else {
                // Continued interaction
                if (touchedEdge) {
                    event.C().Q(lastTouchPositionX, lastTouchPositionY)
                }
                if (touchedSprite) {
                    val diffEvent = event.C().N()

                    // The new value is never below the text's height scaled by Q()/1000. Example:
                    // height 50 and Q 2000 give 100.
                    val stickerRadius = outputState.destinationRadius + x0_2.b(
                        diffEvent, outputState.destinationX, outputState.destinationY
                    ) * 2f
                    val textRadius = textRenderer.textHeight * contentState.sourceWidthRaw / 1000f

                    sourceState.setDestinationRadius(stickerRadius.coerceAtLeast(textRadius))

                    settings.l1(sourceState.normalizedSourceRadius)

                    diffEvent.recycle()

                    updateTextWidth()
                } else {
                    sourceState.setDestinationDetailed(
                        contentState.destinationX,
                        contentState.destinationY,
                        contentState.destinationRadiusRaw,
                        contentState.destinationWidthRaw,
                        contentState.destinationRotationRaw
                    )
                    val diffEvent = event.C().N()
                    ts.pool.setParent(diffEvent)
                    ts.recycler = diffEvent

                    sourceState.translateDestination(diffEvent.u, diffEvent.v)
                    sourceState.destinationRadiusRaw = sourceState.destinationRadiusRaw * diffEvent.w
                    sourceState.destinationWidthRaw = sourceState.destinationWidthRaw * diffEvent.w

                    // Rotation snapping is requested when z() exceeds 1 or an edge was hit.
                    val snapRotation = event.z() > 1 || touchedEdge
                    sourceState.destinationRotationRaw = layerState.g(sourceState.destinationRotationRaw + diffEvent.t, diffEvent.r, snapRotation)
                    sourceState.setDestinationPosition(
                        layerState.i(sourceState.destinationX, box, spriteCenter),
                        layerState.k(sourceState.destinationY, box, spriteCenter)
                    )

                    // Force move inside frame
                    sourceState.setDestinationPosition(
                        MathUtils.clamp(sourceState.destinationX, box.left(), box.right()),
                        MathUtils.clamp(sourceState.destinationY, box.top(), box.bottom())
                    )

                    settings.e1(
                        sourceState.normalizedSourceX,
                        sourceState.normalizedSourceY,
                        sourceState.sourceRotationRaw,
                        sourceState.normalizedSourceRadiusRaw,
                        sourceState.normalizedSourceWidth
                    )

                    if (layerState.f()) {
                        contentState.translateDestination(layerState.b(), layerState.c())
                    }
                }
            }
            // C() runs only while l0() is true.
            C()
        }
        ts.recycle()
    }

    override fun n(event: o0_2): Boolean {
        val ts = TransformSource.obtain()
        val spriteOverlay = obtainScreenBounds(w())
        spriteOverlay.scale(u * 10)
        ts.pool.setParent(spriteOverlay)
        ts.recycler = spriteOverlay

        val spritePosition: TransformMatrix = obtainSpriteMatrix()
        spritePosition.postConcat(w())
        ts.pool.setParent(spritePosition)
        ts.recycler = spritePosition

        val hit = event.H(0, spriteOverlay, spritePosition)
        ts.recycle()
        return hit
    }

    /**
     * Events are ignored unless I() is true. Content changes rebuild the texture; the others only
     * call C().
     */
    override fun onSettingChanged(event: String) {
        if (I()) {
            when (event) {
                "TextLayerSettings.CONFIG",
                "TextLayerSettings.BOUNDING_BOX",
                "TextLayerSettings.STATE_REVERTED" -> refreshTexture()
                "TextLayerSettings.COLOR_FILTER",
                "TextLayerSettings.PLACEMENT_INVALID",
                "TextLayerSettings.EDIT_MODE",
                "TextLayerSettings.POSITION" -> C()
            }
        }
    }

    /**
     * Synchronized because the cache task and J() both draw through this method, and it changes
     * backgroundPaint and the renderer's paint.
     */
    @Synchronized
    open fun drawText(canvas: Canvas, stickerConfig: StickerConfig, textBounds: TextRenderer.WorkerSafe) {
        val textRendererPaint = textBounds.paint
        backgroundPaint.color = stickerConfig.backgroundColor

        val screenBounds = textBounds.bounds
        canvas.save()
        try {
            canvas.translate(-screenBounds.left(), -screenBounds.top())
            canvas.drawRect(screenBounds, backgroundPaint)
            // The outline pass runs in a bitmap a quarter of the bounds' size. Example: 400x100
            // bounds give a 100x25 bitmap. Bounds under 2 px on a side round to 0, and
            // createBitmap rejects a zero size.
            if (dualColor) {
                // The outline is drawn into a bitmap at a quarter of the size
                val offScale = 4f
                val tmpBitmap = Bitmap.createBitmap(
                    (screenBounds.getWidth() / offScale).roundToInt(),
                    (screenBounds.getHeight() / offScale).roundToInt(),
                    Bitmap.Config.ARGB_8888
                )

                val bitmapCanvas = Canvas(tmpBitmap)

                bitmapCanvas.save()
                bitmapCanvas.scale(1f / offScale, 1f / offScale)
                bitmapCanvas.translate(-screenBounds.left(), -screenBounds.top())

                textRendererPaint.color = Color.WHITE
                textBounds.draw(bitmapCanvas, true)

                // The second pass erases with DST_OUT using a stroke of offScale * 2 = 8 bitmap
                // pixels.
                textRendererPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                textRendererPaint.style = Paint.Style.FILL_AND_STROKE
                textRendererPaint.strokeWidth = offScale * 2
                textBounds.draw(bitmapCanvas, false)
                // Style and xfermode are restored because the same paint draws the final text at
                // 767.
                textRendererPaint.style = Paint.Style.FILL
                textRendererPaint.xfermode = null

                bitmapCanvas.restore()

                // The quarter-size bitmap is stretched back over screenBounds; bitmapPaint filters
                // it while scaling.
                canvas.drawBitmap(tmpBitmap, null, screenBounds, bitmapPaint)
            }
            screenBounds.recycle()

            // The text itself is drawn last, over the background and any outline.
            textRendererPaint.color = stickerConfig.textColor
            textBounds.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    /**
     * Declared after drawText but set during construction, so it exists before any draw.
     */
    private val bitmapPaint = Paint().apply {
        isFilterBitmap = true
    }

    private class TextCacheTask internal constructor(
        name: String,
        private val textLayer: TextLayer
    ) : ThreadUtils.WorkerRunnable(name) {

        /**
         * The whole repaint runs under layoutLock. The finally block always clears isPainting and
         * posts overlayRefresh, so a queued refresh still runs even when drawing throws or I() is
         * false.
         */
        override fun run() {
            this.textLayer.layoutLock.withLock {
                try {
                    if (textLayer.I()) {
                        val textRenderer = textLayer.textRenderer.renderPool.worker
                        val screenBounds = textRenderer.bounds

                        // The clamp keeps both sides within 1..2048.
                        val imageWidth = MathUtils.clamp(textLayer.canvasSize[0], 1, 2048)
                        val imageHeight = MathUtils.clamp(textLayer.canvasSize[1], 1, 2048)

                        if (imageWidth >= 1 && imageHeight >= 1) {
                            val texture = textLayer.glTexture
                            texture.resize(imageWidth, imageHeight)
                            val canvas = texture.lockCanvas()

                            if (canvas != null) {
                                try {
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

                                    // Maps text bounds onto the texture. Example: a 512-wide
                                    // texture over 256-wide bounds scales by 2.
                                    val widthRatio = imageWidth / screenBounds.width()
                                    val heightRatio = imageHeight / screenBounds.height()
                                    canvas.scale(widthRatio, heightRatio)
                                    textLayer.drawText(canvas, textLayer.settings.D0(), textRenderer)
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

    private class FontLoaderTask internal constructor(
        name: String,
        private val textLayer: TextLayer
    ) : ThreadUtils.WorkerRunnable(name) {

        override fun run() {
            // The refresh is posted after loading fonts. It does nothing until loadSettings has
            // set loaded.
            textLayer.settings.D0().loadFonts()
            object : ThreadUtils.ThreadUtilsRunnable() {
                override fun run() {
                    textLayer.refreshTexture()
                }
            }.post()
        }
    }

    /**
     * A call that arrives while a paint is running is not dropped: one pending request is kept in
     * requestRefreshTexture, and overlayRefresh replays it once the cache task finishes.
     * forceRefresh skips this queueing.
     */
    open fun refreshTexture(forceRefresh: Boolean = false) {
        if (!loaded) return
        if (isPainting && !forceRefresh) {
            requestRefreshTexture = true
            return
        } else {
            isPainting = true
        }
        // Zeroing cachedSize marks the cache empty, so the next updateCacheSize repaints whatever
        // the size.
        cachedSize[0] = 0
        cachedSize[1] = 0

        val paint = textRenderer.paint
        val refreshTypeface = paint.typeface != textConfig.typeface

        val refreshText = textRenderer.text != textConfig.text
        if (refreshText) {
            dualColor = outlineAllowed && TextRenderer.hasOutlineGlyphs(textConfig.text)
        }

        paint.textAlign = textConfig.textAlign
        // With text and typeface unchanged, a negative M0() refits the font size; otherwise only
        // the width is recomputed.
        if (!refreshTypeface && !refreshText) {
            if (settings.M0() < 0.0) {
                updateFontSize()
            } else {
                updateTextWidth()
            }
        } else {
            paint.typeface = textConfig.typeface

            // With the cache on the font size is refitted; with it off only the width follows the
            // box.
            textRenderer.enableCache = textCacheEnabled

            textRenderer.setTextCached(textConfig.text, textCacheEnabled)

            if (textCacheEnabled) {
                updateFontSize()
            } else {
                updateTextWidth()
            }
        }

        textRenderer.updateLayout()

        requestCacheRedraw(forceRefresh)
        C()
    }

    private val textConfig: StickerConfig
        get() = settings.D0()

    /**
     * When loaded, the painting flag and cache size are reset so the next redraw repaints. Before
     * loading it returns false.
     */
    override fun z(): Boolean {
        return if (loaded) {
            isPainting = false
            cachedSize[0] = 0
            cachedSize[1] = 0
            true
        } else {
            false
        }
    }

    override fun b(): Boolean {
        return false
    }

    override fun B(showState: EditorShowState) {
        super.B(showState)
    }

    /**
     * Forces a refresh past the isPainting queue, and redraws synchronously through
     * cacheTask.run().
     */
    override fun F() {
        ThreadUtils.runOnMainThread {
            refreshTexture(true)
        }
    }
}
