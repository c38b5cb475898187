package editor.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import android.util.DisplayMetrics
import app.render.CornerHandle
import app.render.DualBitmapFrame
import app.textlayout.TextLayout
import app.util.maxFloat
import app.util.maxInt
import assets.ImageResources
import geometry.FloatRect
import geometry.TransformMatrix
import geometry.TransformSource
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.a_2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.o0_2
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.x0_2
import numeric.NumberUtil
import render.RenderRequest
import ly.img.android.opengl.programs.GlProgramInvertCut
import ly.img.android.opengl.programs.GlProgramStickerDraw
import ly.img.android.opengl.textures.GlCanvasTexture
import textrender.TextRenderer

@SuppressLint("ViewConstructor")
open class TextDesignLayer(stateHandler: StateHandler, private val settings: TextDesignLayerSettings) : ly.img.android.pesdk.backend.layer.base.d_2(stateHandler), ly.img.android.pesdk.backend.model.state.manager.SettingsCallback {

    //region Light base metrics define
    private val tag = "StickerRenderer" + System.identityHashCode(this)
    private var paint: Paint = Paint()
    private val renderPart = RenderTask()
    private val baseScale = 1f / 1f

    private var lastPixOnScreen: Long = -1

    @Volatile
    private var textureFinished: Boolean = false

    @Volatile
    private var needsInvertCutUpdate: Boolean = false

    private var pixOnScreenCallToRender: Long = -1
    private val maxPixelSize: Long = java.lang.Long.MAX_VALUE
    private var displayMetrics: DisplayMetrics = x().displayMetrics

    private val bounds = Rect()

    private var transformChanging: Boolean = false

    private var spriteTransform = TransformedVector()
    private var cutoutTransform = TransformedVector()
    private var touchTransform = TransformedVector()
    private var offsetX: Float = 0.0f
    private var offsetY: Float = 0.0f
    private var rotating: Boolean = false
    private var spriteHeight: Int = 0
    private var spriteWidth: Int = 0
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    @Volatile
    private var refresh: Boolean = false

    private val spriteLayerSuit = a_2(
        maxZoom,
        scaleSnap,
        rotateSnap,
        moveSnap,
        shiftSnap,
        rotationSnapEnabled,
        snapEnabled,
        snapAngles,
        stateHandler
    )

    private val cutoutFx = DualBitmapFrame(ImageResources.instance)
    private var maxSizeRatio: Float = 2.0f

    private val textRenderer = TextRenderer(stateHandler)
    //endregion

    //region gl properties define
    private lateinit var glClearScissor: GlClearScissor
    private lateinit var glLayerRect: GlLayerRect
    private lateinit var glInvertCutRect: GlLayerRect
    private lateinit var glTexture: GlCanvasTexture
    private lateinit var glProgramSticker: GlProgramStickerDraw
    private lateinit var glProgramInvertCut: GlProgramInvertCut
    //endregion

    //region variables configure
    private val transformSettings: TransformSettings = settings.C0(TransformSettings::class.java)

    init {
        s(true)
    }

    override fun B(showState: EditorShowState) {
        super.B(showState)
    }

    protected fun hitTest(event: o0_2): Boolean {
        // The touch point is mapped through the inverse sprite matrix into sprite-local space,
        // where the bounds are centred at the origin, and the bounds are grown by u*10 so touches
        // just outside the edge still hit.
        val spriteRect = this.obtainSpriteBounds(this.w())
        spriteRect.scale(this.u * 10)
        val point = event.getPosition(0)
        val matrix = this.obtainSpriteMatrix().invert()
        matrix.mapPoints(point)
        matrix.recycle()
        val hitTest =  spriteRect.contains(point[0], point[1])
        spriteRect.recycle()
        return hitTest
    }

    protected fun requestRender(pixelCount: Long, immediate: Boolean) {
        val pixels = max(pixelCount, 16384L)
        // The request is at least 16384 pixels and at most the display area; before f() sets the
        // view size the area is 0, so the request becomes 0.
        val maxPix = min(pixels, (viewHeight * viewWidth).toLong())
        var pixelSize = min(maxPix, maxPixelSize)
        if (!textureFinished && this::glTexture.isInitialized) {
            // Only re-render when the size changed by more than a one pixel border around the texture.
            val threshold = (glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height
            val checkedThreshold = if (threshold < 16384) 16384 else threshold
            if (lastPixOnScreen < 0 || abs(pixelSize - lastPixOnScreen) >= checkedThreshold) {
                // While this flag is true a render is pending or running; only onRenderDone clears
                // it, so no second render is scheduled meanwhile.
                textureFinished = true
                pixOnScreenCallToRender = pixelSize
                lastPixOnScreen = pixelSize

                if (immediate) {
                    renderPart.run()
                } else {
                    renderPart.execute()
                }
            }
        }
    }

    protected fun loadBitmapCache(immediate: Boolean = false): Boolean {
        // Only requests a render when none is pending and f() has given the layer non-empty
        // bounds; true means a request was made, not that a texture exists.
        if (!textureFinished && bounds.width() > 0 && bounds.height() > 0) {
            val spriteBounds = this.obtainScaledSpriteBounds(this.w())
            this.requestRender(NumberUtil.toLong(spriteBounds.width() * spriteBounds.height()), immediate)
            spriteBounds.recycle()
            return true
        }
        return false
    }

    protected fun obtainScaledSpriteBounds(transformation: TransformMatrix): FloatRect {
        val vecPos = this.createSpriteTransform(transformation)
        val result = FloatRect.obtain(this.spriteWidth, this.spriteHeight, vecPos.sourceRadius, vecPos.sourceRadius)
        result.offset(-result.centerX(), -result.centerY())
        result.scale((settings.J0() * vecPos.sourceRadius).toFloat())
        vecPos.recycle()
        return result
    }

    override fun J(req: RenderRequest) {
        val transSource = TransformSource.obtain()
        // Until a texture has been drawn into, the GL path is skipped and G() is called instead.
        if (!this.needsInvertCutUpdate) {
            this.G()
        } else {
            val matrix = this.obtainSpriteMatrix()
            matrix.postConcat(req.transformation)
            val sourceRect = req.sourceRect
            val cropRect = this.transformSettings.k1(req.transformation)
            // Each obtained rect is registered with transSource, so the single recycle at the end
            // releases all four.
            transSource.recycler.setParent(cropRect)
            transSource.add(cropRect)
            // The sprite bounds mirrored through the origin by scale(-1) serve as the crop rect of
            // the invert-cut quad.
            val flippedCropRect = this.obtainSpriteBounds(req.transformation).scale(-1.0f)
            transSource.recycler.setParent(flippedCropRect)
            transSource.add(flippedCropRect)
            val scaledSpriteRect = this.obtainScaledSpriteBounds(req.transformation)
            transSource.recycler.setParent(scaledSpriteRect)
            transSource.add(scaledSpriteRect)
            val spriteRect = this.obtainSpriteBounds(req.transformation)
            transSource.recycler.setParent(spriteRect)
            transSource.add(spriteRect)
            this.glLayerRect.setBounds(spriteRect, matrix, req.sourceRect)
            this.glLayerRect.setTextureRect(spriteRect, matrix, cropRect)
            this.glInvertCutRect.setBounds(scaledSpriteRect, matrix, req.sourceRect)
            this.glInvertCutRect.setTextureRect(scaledSpriteRect, null, flippedCropRect)
            // Crop values are normalised to the source size; a 400-wide crop centred at 500 in a
            // 1000-wide source gives uCenter 0.5 and uWidth 0.4.
            val uCenter = cropRect.centerX() / sourceRect.width()
            val vCenter = cropRect.centerY() / sourceRect.height()
            val uWidth = cropRect.width() / sourceRect.width()
            val vHeight = cropRect.height() / sourceRect.height()
            val aspectRatio = sourceRect.width() / sourceRect.height()
            if (this.settings.g1()) {
                // The scissor keeps the invert-cut fill inside the crop rect and is released by
                // f() after drawing.
                this.glClearScissor
                    .setScissor(cropRect, sourceRect)
                    .enable()
                val color = this.settings.u0()
                glInvertCutRect.begin(this.glProgramInvertCut)
                // Color channels are scaled from 0..255 to 0..1; 255 maps to 1.0 and 128 to about
                // 0.502.
                this.glProgramInvertCut.setColor(
                    Color.red(color) / 255f,
                    Color.green(color) / 255f,
                    Color.blue(color) / 255f,
                    Color.alpha(color) / 255f
                )

                this.glInvertCutRect.draw()
                this.glInvertCutRect.end()
                this.glClearScissor.disable()
            }
            // Non-immediate frames request the render synchronously (immediate = true), so a size
            // change is rasterised on this thread before the next frame.
            if (req.isAsync) {
                val spriteBounds = this.obtainSpriteBounds(req.transformation)
                this.requestRender(NumberUtil.toLong(spriteBounds.width() * spriteBounds.height()), true)
                spriteBounds.recycle()
            }

            // Without a loaded texture the flag is reset, and later frames go through G() until
            // the next render sets it again.
            if (!glTexture.isLoaded) {
                this.G()
                this.needsInvertCutUpdate = false
            } else {
                this.glLayerRect.begin(this.glProgramSticker)
                this.glProgramSticker.setTexture(this.glTexture)
                this.glProgramSticker.setOpacity(this.settings.v0())
                this.glProgramSticker.setColor(spriteColor)
                this.glProgramSticker.setAspectRatio(aspectRatio)
                this.glProgramSticker.setCropRect( uCenter, vCenter, uWidth, vHeight )
                this.glLayerRect.draw()
                this.glLayerRect.end()
            }
        }

        transSource.recycle()
        if (!req.isAsync) {
            this.loadBitmapCache()
        }
    }

    protected fun obtainSpriteBounds(transformation: TransformMatrix): FloatRect {
        val vector = this.createSpriteTransform(transformation)
        val result = FloatRect.obtain(this.spriteWidth, this.spriteHeight, vector.sourceRadius, vector.sourceRadius)
        // Centring at the origin lets the sprite matrix place the rect with its translation and
        // turn it about its centre.
        result.offset(-result.centerX(), -result.centerY())
        vector.recycle()
        return result
    }

    override fun K() {
        super.K()
        // Resetting these flags lets the next refresh render from scratch instead of being blocked
        // by a pending render or a stale size.
        this.needsInvertCutUpdate = false
        this.textureFinished = false
        this.lastPixOnScreen = -1
        this.C()
    }

    protected fun obtainSpriteMatrix(): TransformMatrix {
        val vecPos = this.createSpriteTransform(null)
        val matrix = TransformMatrix.obtain()
        // Order matters: translate to the centre, mirror about the vertical axis through it, then
        // rotate, so the flip follows the sprite's own axis.
        matrix.postTranslate(vecPos.sourceX, vecPos.sourceY)
        if (this.settings.f1()) {
            matrix.postScale(-1.0f, 1.0f, vecPos.sourceX, vecPos.sourceY)
        }
        matrix.postRotate(vecPos.sourceRotationRaw, vecPos.sourceX, vecPos.sourceY)
        vecPos.recycle()
        return matrix
    }

    protected fun obtainSpriteScreenBounds(dest: Boolean = true): FloatRect {
        val vecPos = this.createSpriteTransform(this.w())
        val spriteRect =
            FloatRect.obtain(this.spriteWidth, this.spriteHeight, vecPos.destinationRadius, vecPos.destinationRadius)
        spriteRect.offset(-spriteRect.centerX(), -spriteRect.centerY())
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vecPos.destinationX, vecPos.destinationY)
        if (this.settings.f1()) {
            matrix.postScale(-1.0f, 1.0f, vecPos.destinationX, vecPos.destinationY)
        }
        // With dest = false rotation is left out, giving axis-aligned bounds for the snapping
        // guides.
        if (dest) {
            matrix.postRotate(vecPos.destinationRotationRaw, vecPos.destinationX, vecPos.destinationY)
        }
        matrix.mapRect(spriteRect)
        matrix.recycle()
        vecPos.recycle()
        return spriteRect
    }

    protected fun createSpriteTransform(transformation: TransformMatrix?): TransformedVector {
        val vecPos = TransformedVector.obtain()
        vecPos.setTransformationWithIntSize(transformation, this.bounds.width(), this.bounds.height())
        vecPos.setSourceNormalizedRadius( this.settings.Y0(),  this.settings.Z0(),  this.settings.W0(),  this.settings.S0())
        return vecPos
    }

    fun syncFlipState(transformSettings: TransformSettings) {
        val trans = transformSettings.f1()
        val state = this.settings.f1()
        // The layer flip is toggled only on a mismatch, so calling this repeatedly is harmless.
        if (trans != state) {
            this.settings.s0()
        }
    }

    protected fun refresh(force: Boolean = true): Boolean {
        // With the default force = true this always runs. Resetting lastPixOnScreen to -1 bypasses
        // the size threshold, and the refresh flag forces a new text layout.
        if (!this.textureFinished || force) {
            this.refresh = true
            this.lastPixOnScreen = -1
            return this.loadBitmapCache(true)
        }
        return false
    }

    protected open fun fitTransformToSprite() {
        val src = TransformSource.obtain()
        val vecPos = this.createSpriteTransform(this.w())
        src.recycler.setParent(vecPos)
        src.add(vecPos)
        val vecSpritePos = this.q().A0()
        src.recycler.setParent(vecSpritePos)
        src.add(vecSpritePos)

        // The sprite is centred on the image rect, its width set to 75% of the shorter side and
        // its rotation to 0; an 800x600 rect gives 450.
        vecPos.setDestination(
            vecSpritePos.centerX(),
            vecSpritePos.centerY(),
            min(vecSpritePos.width(), vecSpritePos.height()) * 0.75f,
            0.0f
        )
        this.settings.r1(vecPos.normalizedSourceX,
            vecPos.normalizedSourceY,
            vecPos.sourceRotationRaw,
            vecPos.normalizedSourceRadius)

        // Keeps the layer flip in step with the image flip after the reset.
        if (transformSettings.f1() != this.settings.f1()) {
            this.settings.t0()
        }
        src.recycle()
    }

    private fun configurePaint() {
        this.paint.alpha = 255
        this.paint.isFilterBitmap = true
        this.paint.isAntiAlias = true
        val displayMetrics = this.displayMetrics
        this.viewWidth = displayMetrics.widthPixels
        this.viewHeight = displayMetrics.heightPixels
        // The default placement is applied only while d1() is false, so an existing placement
        // survives a bounds change.
        if (!this.settings.d1()) {
            this.fitTransformToSprite()
        }

        this.C()
    }

    override fun e(canvas: Canvas) {
        super.e(canvas )
        if (this.settings.l0()) {
            val src = TransformSource.obtain()
            val vecSpritePos = this.obtainSpriteScreenBounds(false)
            src.recycler.setParent(vecSpritePos)
            src.add(vecSpritePos)
            val vecPos = this.createSpriteTransform(this.w())
            src.recycler.setParent(vecPos)
            src.add(vecPos)
            val vecScreenSpritePos = this.obtainSpriteScreenBounds(true)
            src.recycler.setParent(vecScreenSpritePos)
            src.add(vecScreenSpritePos)
            this.spriteLayerSuit.a(
                canvas,
                vecPos,
                vecSpritePos,
                vecScreenSpritePos,
                this.q().c0(this.w(), FloatRect.obtainFrom(src))
            )
            src.recycle()
            this.applyTransform()
            this.cutoutFx.draw(canvas)
        }
    }

    override fun f(rect: Rect) {
        this.bounds.set(rect)
        // Integer division truncates: a 1080x1920 rect gives 3840/1080 = 3, not 3.56. Both sides
        // must be non-zero, or this throws ArithmeticException.
        this.maxSizeRatio = (Math.max(this.bounds.width(), this.bounds.height()) * 2 / Math.min(this.bounds.width(), this.bounds.height())).toFloat()
        this.configurePaint()
    }

    override fun g() {
        super.g()
        this.C()
    }

    override fun i() {
        super.i()
        this.C()
    }

    override fun m(touchEvent: o0_2) {
        val vecSource = TransformSource.obtain()
        if (this.settings.l0()) {
            this.applyTransform()
            this.spriteTransform.setTransformationWithIntSize(this.w(), this.bounds.width(), this.bounds.height())
            this.cutoutTransform.setTransformationWithIntSize(this.w(), this.bounds.width(), this.bounds.height())
            this.touchTransform.setTransformationWithIntSize(this.w(), this.bounds.width(), this.bounds.height())
            val screenRect = this.obtainSpriteScreenBounds()
            vecSource.recycler.setParent(screenRect)
            vecSource.add(screenRect)
            val cropRect = this.q().c0(this.w(), FloatRect.obtainFrom(vecSource))
            if (touchEvent.G()) {
                this.spriteTransform.setSourceNormalizedRadius(
                    this.settings.Y0(),
                    this.settings.Z0(),
                    this.settings.W0(),
                    this.settings.S0()
                )
                val touchByIndex = this.cutoutFx.findChildAt(touchEvent.screenEvent.getPosition(0))
                if (touchByIndex != null && touchByIndex.index == DualBitmapFrame.companion2.rotateIndex) {
                    this.transformChanging = true
                    this.rotating = true
                    val rotateChild = this.cutoutFx.obtainVectorPos()
                    rotateChild.setSource(touchByIndex.x, touchByIndex.y)
                    this.touchTransform.setDestination(rotateChild.destinationX, rotateChild.destinationY)
                    rotateChild.recycle()
                    // The stored ratio is divided by maxSizeRatio here and multiplied back in q1()
                    // while rotating, so settings keep the unscaled value.
                    this.touchTransform.setSourceRadius(this.settings.K0() / maxSizeRatio)
                    this.touchTransform.setDestinationRadius(this.touchTransform.destinationRadius + this.spriteTransform.destinationRadius)

                } else {
                    this.rotating = false
                    this.transformChanging = touchByIndex is CornerHandle
                }

                if (this.transformChanging) {
                    this.offsetX = this.spriteTransform.destinationX
                    this.offsetY = this.spriteTransform.destinationY
                    // Recentring the gesture on the sprite centre makes handle drags scale and
                    // rotate around that centre, not around the first finger.
                    touchEvent.screenEvent.Q(this.offsetX, this.offsetY)
                }

                val touchTrans = touchEvent.screenEvent.obtainTransformDifference()
                vecSource.recycler.setParent(touchTrans)
                vecSource.add(touchTrans)
                val rotation = touchTrans.r

                this.spriteTransform.setDestination(
                    this.spriteLayerSuit.j(this.spriteTransform.destinationX, cropRect, screenRect),
                    this.spriteLayerSuit.l(this.spriteTransform.destinationY, cropRect, screenRect),
                    rotation = this.spriteLayerSuit.h(this.spriteTransform.destinationRotationRaw, rotation)
                )
                this.spriteLayerSuit.m()
            } else if (touchEvent.I()) {
                this.spriteLayerSuit.m()
            } else {
                if (this.transformChanging) {
                    touchEvent.screenEvent.Q(this.offsetX, this.offsetY)
                }

                if (this.rotating) {
                    val touchTrans = touchEvent.screenEvent.obtainTransformDifference()
                    val angle = x0_2.b(
                        touchTrans,
                        this.touchTransform.destinationX,
                        this.touchTransform.destinationY
                    ) + this.touchTransform.destinationRadius

                    // The angle swept from the handle is clamped at 0, so dragging back past the
                    // start never yields a negative value.
                    this.cutoutTransform.setDestinationRadius(maxFloat(angle - this.spriteTransform.destinationRadius, 0.0f))
                    this.settings.q1(this.cutoutTransform.normalizedSourceRadius * this.maxSizeRatio)
                    touchTrans.recycle()
                } else {
                    this.cutoutTransform.setDestination(
                        this.spriteTransform.destinationX,
                        this.spriteTransform.destinationY,
                        this.spriteTransform.destinationRadius,
                        this.spriteTransform.destinationRotationRaw
                    )
                    val touchTrans = touchEvent.screenEvent.obtainTransformDifference()
                    vecSource.recycler.setParent(touchTrans)
                    vecSource.add(touchTrans)
                    this.cutoutTransform.translateDestination(touchTrans.u, touchTrans.v)
                    this.cutoutTransform.setDestinationRadius(this.cutoutTransform.destinationRadius * touchTrans.w)
                    this.cutoutTransform.destinationRotationRaw = (
                        this.spriteLayerSuit.g(
                            this.cutoutTransform.destinationRotationRaw + touchTrans.t,
                            touchTrans.r,
                            if (touchEvent.z() > 1 || this.transformChanging) true else false
                        )
                    )
                    this.cutoutTransform.setDestinationPosition(
                        this.spriteLayerSuit.i(this.cutoutTransform.destinationX, cropRect, screenRect),
                        this.spriteLayerSuit.k(this.cutoutTransform.destinationY, cropRect, screenRect)
                    )

                    // After snapping, the centre is clamped into cropRect so the sprite can never
                    // be moved off the cropped image.
                    this.cutoutTransform.setDestinationPosition(
                        MathUtils.clamp(
                            this.cutoutTransform.destinationX,
                            cropRect.left,
                            cropRect.right
                        ),
                        MathUtils.clamp(
                            this.cutoutTransform.destinationY,
                            cropRect.top,
                            cropRect.bottom
                        )
                    )
                    this.settings.r1(
                        this.cutoutTransform.normalizedSourceX,
                        this.cutoutTransform.normalizedSourceY,
                        this.cutoutTransform.sourceRotationRaw,
                        this.cutoutTransform.normalizedSourceRadius
                    )
                    if (this.spriteLayerSuit.f()) {
                        this.spriteTransform.translateDestination(
                            this.spriteLayerSuit.b(),
                            this.spriteLayerSuit.c()
                        )
                    }

                }
            }
        }
        vecSource.recycle()
        this.C()
    }

    override fun n(event: o0_2): Boolean {
        return this.hitTest(event)
    }

    override fun onSettingChanged(event: String) {
        when (event) {

            "TextDesignLayerSettings.COLOR" -> {
                this.refresh()
            }

            "TextDesignLayerSettings.EDIT_MODE" -> {
                this.C()
                return
            }

            "TextDesignLayerSettings.POSITION" -> {
                this.C()
                return
            }

            "TextDesignLayerSettings.STATE_REVERTED" -> {
                this.refresh()
                this.C()
                return
            }

            "TextDesignLayerSettings.PADDING" -> {
                this.C()
                return
            }

            "TextDesignLayerSettings.PLACEMENT_INVALID" -> {
                this.C()
                return
            }

            "TextDesignLayerSettings.CONFIG" -> {
                this.refresh()
                return
            }

            "TextDesignLayerSettings.INVERT" -> {
                this.refresh()
                return
            }

            "TextDesignLayerSettings.COLOR_FILTER" -> {
                this.C()
                return
            }

            "TextDesignLayerSettings.SEED" -> {
                this.refresh()
                return
            }

            "TextDesignLayerSettings.TEXT" -> {
                this.refresh()
                return
            }
        }
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        this.settings.a(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        this.settings.w(this)
    }

    override fun z(): Boolean {
        // All GL objects are created here; J() uses them as lateinit fields, so it must not run
        // before z().
        this.glLayerRect = GlLayerRect()
        this.glInvertCutRect = GlLayerRect()
        // The 1x1 texture is a placeholder that drawToTexture resizes to the real size.
        this.glTexture = GlCanvasTexture(1, 1).apply { setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
        this.glProgramSticker = GlProgramStickerDraw().apply { setTextureType(glTexture.textureType) }
        this.glProgramInvertCut = GlProgramInvertCut()
        this.glClearScissor = GlClearScissor()
        return this.refresh()
    }

    override fun b(): Boolean {
        return false
    }

    private fun applyTransform() {
        val vec = TransformedVector.obtain()
        vec.setTransformationWithIntSize(this.w(), this.bounds.width(), this.bounds.height())
        vec.setSourceNormalizedRadius(
            this.settings.Y0(),
            this.settings.Z0(),
            this.settings.W0(),
            this.settings.S0()
        )
        this.cutoutFx.setTransform(this.w())
        this.cutoutFx.setPosition(vec.sourceX, vec.sourceY)
        this.cutoutFx.setRotation(vec.sourceRotationRaw)
        this.cutoutFx.setVisible(this.settings.g1())
        // The handle ratio is scaled by the same maxSizeRatio used in m(), so handle and touch
        // math agree.
        this.cutoutFx.setRatio(this.settings.J0().toFloat() / maxSizeRatio)
        if (this.settings.g1()) {
            this.cutoutFx.setColor(this.settings.u0())
        } else {
            this.cutoutFx.reset()
        }
        val spriteBounds = this.obtainSpriteBounds(this.w())
        this.cutoutFx.setScaleRatio(spriteBounds.width(), spriteBounds.height())
        spriteBounds.recycle()
        vec.recycle()
    }

    private inner class RenderTask : ThreadUtils.WorkerRunnable(tag) {
        private val renderLock = ReentrantLock()
        private lateinit var text: String
        private lateinit var textDesign: TextLayout
        private fun drawToTexture() {
            val desiredPixels = round(pixOnScreenCallToRender * baseScale).toDouble()

            // Text is laid out again only after refresh() or while the renderer is not ready;
            // plain size changes reuse the existing layout.
            if (refresh || !textRenderer.isReady) {
                textRenderer.layoutText(textDesign, text, this@TextDesignLayer.settings.M0())
                refresh = false
            }

            val scale = textRenderer.scale

            // scale is the text width/height ratio, so width*height stays near desiredPixels;
            // 80000 pixels at scale 2 gives sqrt(160000) = 400 by ceil(400/2) = 200.
            var textureWidth = maxInt(NumberUtil.roundToInt(sqrt(desiredPixels * scale)), 1)
            var textureHeight = NumberUtil.ceilToInt(textureWidth / scale)

            // Each side is capped at 2048 and the other side is recomputed to keep the ratio;
            // 2,000,000 pixels at scale 4 gives a width of 2828, clamped to 2048 by 512.
            if (textureWidth > 2048) {
                textureWidth = 2048
                textureHeight = NumberUtil.ceilToInt(textureWidth / scale)
            }

            if (textureHeight > 2048) {
                textureHeight = 2048
                textureWidth = NumberUtil.ceilToInt(textureHeight * scale)
            }

            // Width and height can only drop below 1 when scale is not a positive finite number;
            // the upload is skipped and G() is called instead.
            if (textureWidth < 1 || textureHeight < 1) {
                this@TextDesignLayer.G()
                return
            }

            glTexture.resize(textureWidth, textureHeight)
            val canvas = glTexture.lockCanvas()
            if (canvas != null) {
                try {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    this@TextDesignLayer.updateSpriteSize(textureWidth, textureHeight)
                    textRenderer.draw(canvas , textureWidth, this@TextDesignLayer.settings.u0(), this@TextDesignLayer.settings.g1())
                } finally {
                    glTexture.unlockCanvasAndPost()
                }
            } else {
                this@TextDesignLayer.G()
            }

            // Set after any render that got past the size check, including a failed canvas lock,
            // so the next J() takes the textured path.
            needsInvertCutUpdate = true
        }

        fun onRenderDone() {
            this@TextDesignLayer.textureFinished = false
            this@TextDesignLayer.C()
        }

        @Synchronized
        override fun run() {
            // The lock is held across the whole render, so concurrent run() calls do not resize or
            // draw the texture at the same time.
            renderLock.lock()

            try {
                text = settings.b1()
                textDesign = settings.O0()
                drawToTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // onRenderDone sits in finally so the pending flag is cleared even when layout or
                // drawing throws; otherwise requestRender would never schedule another render.
                this.onRenderDone()
            }

            renderLock.unlock()
        }
    }

    private fun updateSpriteSize(width: Int, height: Int) {
        this.spriteWidth = width
        this.spriteHeight = height
        val scale = textRenderer.scale
        // With e1() set and a texture smaller than the layout (scale < 1), W0 is divided by scale:
        // 0.2 at scale 0.5 becomes 0.4.
        if (settings.e1() && scale < 1f) {
            settings.y1( settings.W0() / scale )
        }
        settings.u1(scale)
        this.C()
    }

    companion object {
        @JvmField
        var spriteColor = floatArrayOf(  24 / 255F, 24 / 255F,  24 / 255F , 1.0f )
        @JvmField
        var maxZoom = 10.0f
        var rotateSnap = 0.05f
        var scaleSnap = 0.05f
        var moveSnap = 0.05f
        var shiftSnap = 0.05f
        var snapEnabled = true
        var rotationSnapEnabled = true
        /**
         * Both 0 and 360 are listed so snapping works from either side of the full turn.
         */
        private val defaultSnapAngles = floatArrayOf( 0.0f, 45.0f, 90.0f, 135.0f, 180.0f, 225.0f, 270.0f, 315.0f, 360.0f )
        var snapAngles = defaultSnapAngles
    }

}
