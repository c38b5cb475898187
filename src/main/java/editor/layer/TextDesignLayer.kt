/*
 * Draws a text design as a textured sprite layer and lets the user move, scale, turn and pad it by
 * touch. Changes to settings and bounds lead to refresh or loadBitmapCache. These size a pixel
 * budget from the sprite bounds and hand it to RenderTask, which runs either through execute() or
 * directly through run(). The task lays out the text with TextRenderer, rasterises it into a
 * GlCanvasTexture and sets needsInvertCutUpdate. onRender then draws that texture through the GL
 * objects created in initialize, drawing a coloured invert-cut rect first when the design is
 * inverted. Placement is stored in TextDesignLayerSettings as normalised values and converted to
 * pixels through TransformedVector against the rect passed to setBounds.
 */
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
import app.resources.ImageResources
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
import ly.img.android.pesdk.backend.model.state.layer.SpriteSnapGuides
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.LayerCanvas
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils
import kotlin.math.hypot
import numeric.NumberUtil
import render.RenderRequest
import ly.img.android.opengl.programs.GlProgramInvertCut
import ly.img.android.opengl.programs.GlProgramStickerDraw
import ly.img.android.opengl.textures.GlCanvasTexture
import textrender.TextRenderer

@SuppressLint("ViewConstructor")
open class TextDesignLayer(stateHandler: StateHandler, private val settings: TextDesignLayerSettings) : ly.img.android.pesdk.backend.layer.base.GlSimpleLayer(stateHandler), ly.img.android.pesdk.backend.model.state.manager.SettingsCallback {

    //region Light base metrics define
    private val tag = "StickerRenderer" + System.identityHashCode(this)
    private var paint: Paint = Paint()
    /**
     * A single task instance handles every render; run() is synchronized and locked, so two
     * renders never overlap.
     */
    private val renderPart = RenderTask()
    /**
     * The factor is 1, so drawToTexture uses the requested pixel count unchanged.
     */
    private val baseScale = 1f / 1f

    /**
     * Holds the pixel count of the last requested render; -1 means none, which makes requestRender
     * skip its size check.
     */
    private var lastPixOnScreen: Long = -1

    /**
     * True from the moment requestRender starts a render until RenderTask.onRenderDone clears it.
     * While it is true, loadBitmapCache and requestRender do nothing. It is written from the
     * render thread, so it is volatile.
     */
    @Volatile
    private var textureFinished: Boolean = false

    /**
     * Set by drawToTexture once a render has passed its size check, and cleared by onPostRebound
     * or when onRender finds no loaded texture. onRender draws the GL content only while it is
     * true.
     */
    @Volatile
    private var needsInvertCutUpdate: Boolean = false

    /**
     * The pixel budget handed to RenderTask; drawToTexture turns it into a texture width and
     * height.
     */
    private var pixOnScreenCallToRender: Long = -1
    /**
     * Long.MAX_VALUE, so the min() in requestRender never lowers the value.
     */
    private val maxPixelSize: Long = java.lang.Long.MAX_VALUE
    /**
     * Read in configurePaint to get the view size that caps requestRender's budget.
     */
    private var displayMetrics: DisplayMetrics = getAppResources().displayMetrics

    /**
     * The layer rect from setBounds; every TransformedVector is sized against it, and an empty
     * rect stops loadBitmapCache.
     */
    private val bounds = Rect()

    /**
     * True while a handle drag is active; it pins the gesture centre to the sprite position
     * recorded at touch-down.
     */
    private var transformChanging: Boolean = false

    /**
     * spriteTransform holds the position at touch-down, cutoutTransform is recomputed on each move
     * and written back to settings, and touchTransform keeps the handle's start point and reach.
     */
    private var spriteTransform = TransformedVector()
    private var cutoutTransform = TransformedVector()
    private var touchTransform = TransformedVector()
    private var offsetX: Float = 0.0f
    private var offsetY: Float = 0.0f
    /**
     * True while the DualBitmapFrame handle is dragged; moves then change settings.padding instead
     * of the position.
     */
    private var rotating: Boolean = false
    /**
     * The size of the last drawn texture. Both stay 0 until the first render, so spriteRect stays
     * square until then.
     */
    private var spriteHeight: Int = 0
    private var spriteWidth: Int = 0
    /**
     * The display size from configurePaint, used as the upper bound in requestRender.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    /**
     * Asks the next RenderTask.run to lay the text out again; run reads and clears it in one step.
     */
    @Volatile
    private var refresh: Boolean = false

    /**
     * The companion values are read once here, so reassigning them later affects only layers
     * created after the change.
     */
    private val snapGuides = SpriteSnapGuides(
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

    /**
     * The handle frame drawn in edit mode; applyTransform places it and onMotionEvent hit-tests
     * it.
     */
    private val cutoutFx = DualBitmapFrame(ImageResources.TEXT_DESIGN_HANDLE)
    /**
     * The factor between the stored padding and the handle ratio. setBounds recomputes it, and
     * onMotionEvent and applyTransform divide and multiply by it.
     */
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
    private val transformSettings: TransformSettings = settings.getSettings(TransformSettings::class.java)

    /**
     * Makes the layer receive touches, which reach onTouch and onMotionEvent.
     */
    init {
        setInteractive(true)
    }

    override fun onShowStateChanged(showState: EditorShowState) {
        super.onShowStateChanged(showState)
    }

    /**
     * Used by onTouch to decide whether a touch belongs to this layer.
     */
    protected fun hitTest(event: LayerCanvas): Boolean {
        // The touch point is mapped through the inverse sprite matrix into sprite-local space,
        // where the bounds are centred at the origin, and the bounds are grown by density * 10 so touches
        // just outside the edge still hit.
        val spriteRect = this.obtainSpriteBounds(this.getStateSnapshot())
        spriteRect.inset(-this.density * 10, -this.density * 10)
        val point = event.screenEvent.getPosition(0)
        val spriteMatrix = this.obtainSpriteMatrix()
        spriteMatrix.postConcat(this.getStateSnapshot())
        val matrix = spriteMatrix.obtainInverted()
        matrix.mapPoints(point)
        matrix.recycle()
        spriteMatrix.recycle()
        val hitTest =  spriteRect.contains(point[0], point[1])
        spriteRect.recycle()
        return hitTest
    }

    /**
     * Turns a sprite area into a render request, then runs it synchronously when immediate is set
     * or schedules it through execute() otherwise. Nothing happens before initialize has created
     * glTexture.
     */
    protected fun requestRender(pixelCount: Long, immediate: Boolean) {
        val pixels = max(pixelCount, 16384L)
        // The request is at least 16384 pixels and at most the display area; before setBounds sets the
        // view size the area is 0, so the request becomes 0.
        val maxPix = min(pixels, (viewHeight * viewWidth).toLong())
        var pixelSize = min(maxPix, maxPixelSize)
        if (!textureFinished && this::glTexture.isInitialized) {
            // Only re-render when the size changed by more than a one pixel border around the texture.
            val threshold = (glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height
            // Example: a 512x256 texture gives 514*258 - 131072 = 1540, which is raised to 16384,
            // so small textures need a change of at least 16384 pixels.
            val checkedThreshold = if (threshold < 16384) 16384 else threshold
            // textureFinished is set before the task starts, so a second request made while this
            // render runs is dropped.
            if (lastPixOnScreen < 0 || abs(pixelSize - lastPixOnScreen) >= checkedThreshold) {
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

    /**
     * Sizes the request from the padded sprite bounds in the current state snapshot.
     */
    protected fun loadBitmapCache(immediate: Boolean = false): Boolean {
        // Only requests a render when none is pending and setBounds has given the layer non-empty
        // bounds; true means a request was made, not that a texture exists.
        if (!textureFinished && bounds.width() > 0 && bounds.height() > 0) {
            val spriteBounds = this.obtainScaledSpriteBounds(this.getStateSnapshot())
            this.requestRender(NumberUtil.toLong(spriteBounds.width() * spriteBounds.height()), immediate)
            spriteBounds.recycle()
            return true
        }
        return false
    }

    /**
     * Returns the sprite rect grown on each side by settings.padding times the sprite radius.
     * Example: radius 200 and padding 0.1 grow each side by 20. The caller recycles the result.
     */
    protected fun obtainScaledSpriteBounds(transformation: TransformMatrix): FloatRect {
        val vecPos = this.createSpriteTransform(transformation)
        val result = spriteRect(vecPos.sourceRadius)
        val padding = (settings.padding * vecPos.sourceRadius).toFloat()
        result.inset(-padding, -padding)
        vecPos.recycle()
        return result
    }

    /**
     * Draws this layer for one frame in req's coordinates. It also keeps the texture resolution
     * matched to the output size: synchronously for final renders, and through loadBitmapCache for
     * previews.
     */
    override fun onRender(req: RenderRequest) {
        val transSource = TransformSource.obtain()
        // Until a texture has been drawn into, the GL path is skipped and a redraw is asked for instead.
        if (!this.needsInvertCutUpdate) {
            this.requestRedraw()
        } else {
            // The sprite matrix is in source units; concatenating req.transformation takes it to
            // the render target.
            val matrix = this.obtainSpriteMatrix()
            matrix.postConcat(req.transformation)
            val sourceRect = req.sourceRect
            // Each obtained rect is registered with transSource, so the single recycle at the end
            // releases all of them.
            val cropRect = transSource.add(this.transformSettings.obtainCropRect())
            val scaledSpriteRect = transSource.add(this.obtainScaledSpriteBounds(req.transformation))
            val spriteRect = transSource.add(this.obtainSpriteBounds(req.transformation))
            this.glLayerRect.setBounds(spriteRect, matrix, req.sourceRect)
            // The texture spans exactly the sprite rect. The invert-cut rect below is larger by
            // the padding but uses the same texture rect.
            this.glLayerRect.setTextureRect(spriteRect, null, spriteRect)
            this.glInvertCutRect.setBounds(scaledSpriteRect, matrix, req.sourceRect)
            this.glInvertCutRect.setTextureRect(scaledSpriteRect, null, spriteRect)
            // Normalises the crop rect to the source rect. Example: source 1000x500 and crop from
            // (100,50) to (500,250) give centre 0.3/0.3, size 0.4/0.4 and aspect 2.
            val uCenter = (cropRect.centerX() - sourceRect.left) / sourceRect.width()
            val vCenter = (cropRect.centerY() - sourceRect.top) / sourceRect.height()
            val uWidth = cropRect.width() / sourceRect.width()
            val vHeight = cropRect.height() / sourceRect.height()
            val aspectRatio = sourceRect.width() / sourceRect.height()
            if (this.settings.isInverted) {
                // The scissor keeps the invert-cut fill inside the crop rect and is released after
                // drawing.
                this.glClearScissor
                    .setScissor(cropRect, sourceRect)
                    .enable()
                // The settings colour is split into 0..1 RGBA floats for the invert-cut program.
                val color = this.settings.color
                glInvertCutRect.begin(this.glProgramInvertCut)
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
            // A final render requests the render synchronously (immediate = true), so a size
            // change is rasterised on this thread before the frame.
            if (!req.isPreview) {
                val spriteBounds = this.obtainSpriteBounds(req.transformation)
                this.requestRender(NumberUtil.toLong(spriteBounds.width() * spriteBounds.height()), true)
                spriteBounds.recycle()
            }

            // Without a loaded texture the flag is reset, and later frames ask for a redraw until
            // the next render sets it again.
            if (!glTexture.isLoaded) {
                // requestRedraw brings onRender back, and once the flag is false it only asks for
                // redraws.
                this.requestRedraw()
                this.needsInvertCutUpdate = false
            } else {
                // The sticker is drawn after the invert-cut fill, so the text lies on top of it.
                this.glLayerRect.begin(this.glProgramSticker)
                this.glProgramSticker.setTexture(this.glTexture)
                this.glProgramSticker.setOpacity(1f)
                // The companion spriteColor is passed for every layer.
                this.glProgramSticker.setColor(spriteColor)
                this.glProgramSticker.setAspectRatio(aspectRatio)
                this.glProgramSticker.setCropRect( uCenter, vCenter, uWidth, vHeight )
                this.glLayerRect.draw()
                this.glLayerRect.end()
            }
        }

        // Releases the crop and sprite rects registered above; the early branch registers none.
        transSource.recycle()
        // A preview frame may request a new render through loadBitmapCache. It is asynchronous,
        // since immediate defaults to false.
        if (req.isPreview) {
            this.loadBitmapCache()
        }
    }

    /**
     * The unpadded sprite rect at the radius implied by the given transformation; the caller
     * recycles it.
     */
    protected fun obtainSpriteBounds(transformation: TransformMatrix): FloatRect {
        val vector = this.createSpriteTransform(transformation)
        val result = spriteRect(vector.sourceRadius)
        vector.recycle()
        return result
    }

    /**
     * The sprite's rect, [size] wide and as high as the drawn texture's proportions give, centred
     * at the origin, so the sprite matrix places the rect with its translation and turns it about
     * its centre.
     */
    private fun spriteRect(size: Float): FloatRect {
        // Example: texture 632x253 and size 100 give height 40.03, so the rect runs from
        // -50,-20.02 to 50,20.02.
        val height = if (spriteWidth > 0) size * spriteHeight / spriteWidth else size
        return FloatRect.obtain(-size / 2, -height / 2, size / 2, height / 2)
    }

    /**
     * After a rebound, all texture state is reset: onRender skips GL drawing and the next request
     * passes requestRender's size check.
     */
    override fun onPostRebound() {
        super.onPostRebound()
        this.needsInvertCutUpdate = false
        this.textureFinished = false
        this.lastPixOnScreen = -1
        this.scheduleUpdate()
    }

    /**
     * Builds the sprite's placement in source coordinates, since createSpriteTransform gets null.
     * Translating first puts the mirror and rotation pivots at the sprite centre.
     */
    protected fun obtainSpriteMatrix(): TransformMatrix {
        val vecPos = this.createSpriteTransform(null)
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vecPos.sourceX, vecPos.sourceY)
        // Mirroring about the centre happens before the rotation, so a flipped sprite keeps its
        // position.
        if (this.settings.isHorizontalFlipped) {
            matrix.postScale(-1.0f, 1.0f, vecPos.sourceX, vecPos.sourceY)
        }
        matrix.postRotate(vecPos.sourceRotationRaw, vecPos.sourceX, vecPos.sourceY)
        vecPos.recycle()
        return matrix
    }

    /**
     * The sprite rect in screen coordinates for the current state. With dest false the rotation is
     * left out, so draw can hand snap guides an unrotated rect.
     */
    protected fun obtainSpriteScreenBounds(dest: Boolean = true): FloatRect {
        val vecPos = this.createSpriteTransform(this.getStateSnapshot())
        val spriteRect = spriteRect(vecPos.destinationRadius)
        val matrix = TransformMatrix.obtain()
        matrix.postTranslate(vecPos.destinationX, vecPos.destinationY)
        if (this.settings.isHorizontalFlipped) {
            matrix.postScale(-1.0f, 1.0f, vecPos.destinationX, vecPos.destinationY)
        }
        if (dest) {
            matrix.postRotate(vecPos.destinationRotationRaw, vecPos.destinationX, vecPos.destinationY)
        }
        matrix.mapRect(spriteRect)
        matrix.recycle()
        vecPos.recycle()
        return spriteRect
    }

    /**
     * Combines the transformation and the layer bounds with the settings' normalised x, y, size
     * and rotation. Source and destination values can then be read in pixels. The caller must
     * recycle the result.
     */
    protected fun createSpriteTransform(transformation: TransformMatrix?): TransformedVector {
        val vecPos = TransformedVector.obtain()
        vecPos.setTransformationWithIntSize(transformation, this.bounds.width(), this.bounds.height())
        vecPos.setSourceNormalizedRadius(this.settings.x, this.settings.y, this.settings.size, this.settings.rotation)
        return vecPos
    }

    /**
     * Makes the sprite's flip match the image transform; when they already match, nothing is
     * called.
     */
    fun syncFlipState(transformSettings: TransformSettings) {
        val trans = transformSettings.isHorizontalFlipped
        val state = this.settings.isHorizontalFlipped
        if (trans != state) {
            this.settings.flipHorizontal()
        }
    }

    /**
     * The default force=true always resets lastPixOnScreen and asks for a relayout. With
     * force=false it acts only when no render is pending. It returns whether loadBitmapCache made
     * a request.
     */
    protected fun refresh(force: Boolean = true): Boolean {
        if (!this.textureFinished || force) {
            this.refresh = true
            this.lastPixOnScreen = -1
            return this.loadBitmapCache(true)
        }
        return false
    }

    /**
     * Centres the sprite in the crop rect with radius 0.75 of its shorter side, unrotated.
     * Example: a 1000x600 crop gives radius 450. The normalised source values are then stored in
     * settings.
     */
    protected open fun fitTransformToSprite() {
        val src = TransformSource.obtain()
        val vecPos = src.add(this.createSpriteTransform(this.getStateSnapshot()))
        val vecSpritePos = src.add(this.showState.getCropRectInCanvas())

        vecPos.setDestination(
            vecSpritePos.centerX(),
            vecSpritePos.centerY(),
            min(vecSpritePos.width(), vecSpritePos.height()) * 0.75f,
            0.0f
        )
        this.settings.setPosition(vecPos.normalizedSourceX,
            vecPos.normalizedSourceY,
            vecPos.sourceRotationRaw,
            vecPos.normalizedSourceRadius)

        // Placement also matches the sprite's flip to the image transform.
        if (transformSettings.isHorizontalFlipped != this.settings.isHorizontalFlipped) {
            this.settings.flipHorizontal()
        }
        src.recycle()
    }

    private fun configurePaint() {
        this.paint.alpha = 255
        this.paint.isFilterBitmap = true
        this.paint.isAntiAlias = true
        val displayMetrics = this.displayMetrics
        // These set the cap used by requestRender; they come from the display, not the bounds.
        this.viewWidth = displayMetrics.widthPixels
        this.viewHeight = displayMetrics.heightPixels
        // The default placement is applied only while hasInitialPosition() is false, so an existing placement
        // survives a bounds change.
        if (!this.settings.hasInitialPosition()) {
            this.fitTransformToSprite()
        }

        // Schedules a redraw after placement and size changes.
        this.scheduleUpdate()
    }

    /**
     * The snap guides and handle frame are drawn only in edit mode.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (this.settings.isInEditMode()) {
            val src = TransformSource.obtain()
            // Passes the unrotated screen rect, the transform and the rotated screen rect, in that
            // order.
            val vecSpritePos = src.add(this.obtainSpriteScreenBounds(false))
            val vecPos = src.add(this.createSpriteTransform(this.getStateSnapshot()))
            val vecScreenSpritePos = src.add(this.obtainSpriteScreenBounds(true))
            this.snapGuides.draw(
                canvas,
                vecPos,
                vecSpritePos,
                vecScreenSpritePos,
                src.add(this.showState.getCropRectInCanvas())
            )
            src.recycle()
            // Re-places the handle frame from current settings before it is drawn.
            this.applyTransform()
            this.cutoutFx.draw(canvas)
        }
    }

    override fun setBounds(rect: Rect) {
        this.bounds.set(rect)
        // Integer division truncates: a 1080x1920 rect gives 3840/1080 = 3, not 3.56. An empty rect
        // keeps the previous ratio.
        if (!this.bounds.isEmpty) this.maxSizeRatio = (Math.max(this.bounds.width(), this.bounds.height()) * 2 / Math.min(this.bounds.width(), this.bounds.height())).toFloat()
        // configurePaint runs on every bounds change, which may place the sprite for the first
        // time.
        this.configurePaint()
    }

    override fun onHidden() {
        super.onHidden()
        this.scheduleUpdate()
    }

    override fun onShown() {
        super.onShown()
        this.scheduleUpdate()
    }

    /**
     * Translates touch gestures into settings changes. Touch-down records the start state and
     * picks the mode. Moves either change padding, in handle mode, or position, size and rotation,
     * with snapping and a clamp to the crop rect. Touch-up resets the guides.
     */
    override fun onMotionEvent(touchEvent: LayerCanvas) {
        val vecSource = TransformSource.obtain()
        if (this.settings.isInEditMode()) {
            this.applyTransform()
            // All three vectors are resized to the current state before use, so later reads use
            // the same mapping.
            this.spriteTransform.setTransformationWithIntSize(this.getStateSnapshot(), this.bounds.width(), this.bounds.height())
            this.cutoutTransform.setTransformationWithIntSize(this.getStateSnapshot(), this.bounds.width(), this.bounds.height())
            this.touchTransform.setTransformationWithIntSize(this.getStateSnapshot(), this.bounds.width(), this.bounds.height())
            val screenRect = vecSource.add(this.obtainSpriteScreenBounds())
            val cropRect = vecSource.add(this.showState.getCropRectInCanvas())
            if (touchEvent.isActionDown) {
                this.spriteTransform.setSourceNormalizedRadius(
                    this.settings.x,
                    this.settings.y,
                    this.settings.size,
                    this.settings.rotation
                )
                // Looks for a child of the handle frame under the first pointer; null means the
                // touch is on the sprite body.
                val touchByIndex = this.cutoutFx.findChildAt(touchEvent.screenEvent.getPosition(0))
                if (touchByIndex != null && touchByIndex.getIndex() == DualBitmapFrame.handleIndex) {
                    this.transformChanging = true
                    this.rotating = true
                    val rotateChild = this.cutoutFx.obtainVectorPos()
                    rotateChild.setSource(touchByIndex.getX(), touchByIndex.getY())
                    this.touchTransform.setDestination(rotateChild.destinationX, rotateChild.destinationY)
                    rotateChild.recycle()
                    // The stored ratio is divided by maxSizeRatio here and multiplied back below
                    // while rotating, so settings keep the unscaled value.
                    this.touchTransform.setSourceRadius(this.settings.padding / maxSizeRatio)
                    // The start reach is the padding radius plus the sprite radius, measured from
                    // the handle's position.
                    this.touchTransform.setDestinationRadius(this.touchTransform.destinationRadius + this.spriteTransform.destinationRadius)

                } else {
                    this.rotating = false
                    // A corner handle pins the gesture centre without entering handle mode.
                    this.transformChanging = touchByIndex is CornerHandle
                }

                if (this.transformChanging) {
                    this.offsetX = this.spriteTransform.destinationX
                    this.offsetY = this.spriteTransform.destinationY
                    touchEvent.screenEvent.setFixedCenterPoint(this.offsetX, this.offsetY)
                }

                // Snap previews run on the start position, and the guides are then reset for the
                // new gesture.
                val rotation = this.spriteTransform.destinationRotationRaw

                this.spriteTransform.setDestination(
                    this.snapGuides.previewX(this.spriteTransform.destinationX, cropRect, screenRect),
                    this.snapGuides.previewY(this.spriteTransform.destinationY, cropRect, screenRect),
                    rotation = this.snapGuides.previewRotationSnap(rotation, rotation)
                )
                this.snapGuides.reset()
            } else if (touchEvent.isActionUp) {
                this.snapGuides.reset()
            } else {
                // Pinned again on each move, because the pin is set per event.
                if (this.transformChanging) {
                    touchEvent.screenEvent.setFixedCenterPoint(this.offsetX, this.offsetY)
                }

                if (this.rotating) {
                    val touchTrans = touchEvent.screenEvent.obtainTransformDifference()
                    // How far the finger moved away from the handle's start, plus the reach there.
                    val reach = hypot(touchTrans.currentX - this.touchTransform.destinationX, touchTrans.currentY - this.touchTransform.destinationY) -
                        hypot(touchTrans.startX - this.touchTransform.destinationX, touchTrans.startY - this.touchTransform.destinationY) +
                        this.touchTransform.destinationRadius

                    // The reach beyond the sprite's radius is clamped at 0, so dragging back past the
                    // start never yields a negative value.
                    this.cutoutTransform.setDestinationRadius(maxFloat(reach - this.spriteTransform.destinationRadius, 0.0f))
                    // Padding is stored as the normalised radius times maxSizeRatio, mirroring the
                    // division at touch-down.
                    this.settings.padding = this.cutoutTransform.normalizedSourceRadius * this.maxSizeRatio
                    touchTrans.recycle()
                } else {
                    // Each move starts again from the touch-down placement, and the gesture
                    // difference is then applied to it.
                    this.cutoutTransform.setDestination(
                        this.spriteTransform.destinationX,
                        this.spriteTransform.destinationY,
                        this.spriteTransform.destinationRadius,
                        this.spriteTransform.destinationRotationRaw
                    )
                    val touchTrans = touchEvent.screenEvent.obtainTransformDifference()
                    this.cutoutTransform.translateDestination(touchTrans.deltaX, touchTrans.deltaY)
                    // Example: radius 120 and a pinch scale of 1.5 give radius 180.
                    this.cutoutTransform.setDestinationRadius(this.cutoutTransform.destinationRadius * touchTrans.scale)
                    // The third argument is true when two or more pointers are down or a handle is
                    // held.
                    this.cutoutTransform.destinationRotationRaw = (
                        this.snapGuides.snapRotation(
                            this.cutoutTransform.destinationRotationRaw + touchTrans.angleDelta,
                            this.cutoutTransform.destinationRotationRaw + touchTrans.angleDelta,
                            touchEvent.pointerCount > 1 || this.transformChanging
                        )
                    )
                    touchTrans.recycle()
                    this.cutoutTransform.setDestinationPosition(
                        this.snapGuides.snapX(this.cutoutTransform.destinationX, cropRect, screenRect),
                        this.snapGuides.snapY(this.cutoutTransform.destinationY, cropRect, screenRect)
                    )

                    // The clamp runs after snapping, so a snap can never leave the centre outside
                    // the crop rect.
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
                    this.settings.setPosition(
                        this.cutoutTransform.normalizedSourceX,
                        this.cutoutTransform.normalizedSourceY,
                        this.cutoutTransform.sourceRotationRaw,
                        this.cutoutTransform.normalizedSourceRadius
                    )
                    // The snap offset shifts the start placement, so later moves are measured from
                    // the snapped position.
                    if (this.snapGuides.hasSnapOffset()) {
                        this.spriteTransform.translateDestination(
                            this.snapGuides.getSnapOffsetX(),
                            this.snapGuides.getSnapOffsetY()
                        )
                    }

                }
            }
        }
        vecSource.recycle()
        // Runs for every event, even outside edit mode.
        this.scheduleUpdate()
    }

    override fun onTouch(event: LayerCanvas): Boolean {
        return this.hitTest(event)
    }

    /**
     * Events that change the rendered content call refresh, while layout-only events just schedule
     * a redraw. STATE_REVERTED does both, and unknown events are ignored.
     */
    override fun onSettingChanged(event: String) {
        when (event) {

            "TextDesignLayerSettings.COLOR" -> {
                // The refresh is forced, so it relayouts and re-renders even if only the colour
                // changed.
                this.refresh()
            }

            "TextDesignLayerSettings.EDIT_MODE" -> {
                this.scheduleUpdate()
                return
            }

            "TextDesignLayerSettings.POSITION" -> {
                this.scheduleUpdate()
                return
            }

            "TextDesignLayerSettings.STATE_REVERTED" -> {
                this.refresh()
                this.scheduleUpdate()
                return
            }

            "TextDesignLayerSettings.PADDING" -> {
                this.scheduleUpdate()
                return
            }

            "TextDesignLayerSettings.PLACEMENT_INVALID" -> {
                this.scheduleUpdate()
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
                this.scheduleUpdate()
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

    /**
     * Subscribes to the settings only while attached, so onSettingChanged runs during that time.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        this.settings.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        this.settings.removeCallback(this)
    }

    override fun initialize(): Boolean {
        // All GL objects are created here; onRender uses them as lateinit fields, so it must not run
        // before initialize().
        this.glLayerRect = GlLayerRect()
        this.glInvertCutRect = GlLayerRect()
        // A 1x1 texture is a placeholder; drawToTexture resizes it to the computed size.
        this.glTexture = GlCanvasTexture(1, 1).apply { setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE) }
        // The program is set for this texture's type, so both must be created together.
        this.glProgramSticker = GlProgramStickerDraw().apply { setTextureType(glTexture.textureType) }
        this.glProgramInvertCut = GlProgramInvertCut()
        this.glClearScissor = GlClearScissor()
        // Returns true only when bounds are already set and a render request was made.
        return this.refresh()
    }

    override fun isMovable(): Boolean {
        return false
    }

    /**
     * Syncs the handle frame with settings: position, rotation, visibility and highlight follow
     * the inverted flag and colour, and the ratio follows padding.
     */
    private fun applyTransform() {
        val vec = TransformedVector.obtain()
        vec.setTransformationWithIntSize(this.getStateSnapshot(), this.bounds.width(), this.bounds.height())
        vec.setSourceNormalizedRadius(
            this.settings.x,
            this.settings.y,
            this.settings.size,
            this.settings.rotation
        )
        this.cutoutFx.setTransform(this.getStateSnapshot())
        this.cutoutFx.setPosition(vec.sourceX, vec.sourceY)
        this.cutoutFx.setRotation(vec.sourceRotationRaw)
        this.cutoutFx.setVisible(this.settings.isInverted)
        // The handle ratio is scaled by the same maxSizeRatio used in onMotionEvent, so handle and touch
        // math agree.
        this.cutoutFx.setRatio(this.settings.padding.toFloat() / maxSizeRatio)
        // Colour 0 is used when not inverted.
        this.cutoutFx.setHighlightColor(if (this.settings.isInverted) this.settings.color else 0)
        val spriteBounds = this.obtainSpriteBounds(this.getStateSnapshot())
        // Gives the frame the unpadded sprite size in the current state.
        this.cutoutFx.setScaleRatio(spriteBounds.width(), spriteBounds.height())
        spriteBounds.recycle()
        vec.recycle()
    }

    /**
     * Rasterises the text design into glTexture, using the pixel budget set by requestRender.
     */
    private inner class RenderTask : ThreadUtils.WorkerRunnable(tag) {
        private val renderLock = ReentrantLock()
        private lateinit var text: String
        private lateinit var textDesign: TextLayout
        private fun drawToTexture(relayout: Boolean) {
            // Example: 160000 pixels at scale 2.5 give width round(sqrt(400000)) = 632 and height
            // ceil(632/2.5) = 253.
            val desiredPixels = round(pixOnScreenCallToRender * baseScale).toDouble()

            // Layout is repeated only when asked for or when the renderer has none ready;
            // otherwise only the size changes.
            if (relayout || !textRenderer.isReady) {
                textRenderer.layoutText(textDesign, text, this@TextDesignLayer.settings.seed)
            }

            // Used as width divided by height in the sizing below.
            val scale = textRenderer.scale

            var textureWidth = maxInt(NumberUtil.roundToInt(sqrt(desiredPixels * scale)), 1)
            var textureHeight = NumberUtil.ceilToInt(textureWidth / scale)

            // Example: 4,000,000 pixels at scale 4 give width 4000, which is clamped to 2048 with
            // height ceil(2048/4) = 512.
            if (textureWidth > 2048) {
                textureWidth = 2048
                textureHeight = NumberUtil.ceilToInt(textureWidth / scale)
            }

            // Example: scale 0.25 gives height 4000, which is clamped to 2048 with width
            // ceil(2048*0.25) = 512.
            if (textureHeight > 2048) {
                textureHeight = 2048
                textureWidth = NumberUtil.ceilToInt(textureHeight * scale)
            }

            // Width and height can only drop below 1 when scale is not a positive finite number;
            // the upload is skipped and a redraw is asked for instead.
            if (textureWidth < 1 || textureHeight < 1) {
                this@TextDesignLayer.requestRedraw()
                return
            }

            glTexture.resize(textureWidth, textureHeight)
            // lockCanvas may return null; the texture then stays as it is and a redraw is asked
            // for.
            val canvas = glTexture.lockCanvas()
            if (canvas != null) {
                try {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    // The sprite size is updated before drawing, so spriteRect takes its
                    // proportions from this texture.
                    this@TextDesignLayer.updateSpriteSize(textureWidth, textureHeight)
                    textRenderer.draw(canvas , textureWidth, this@TextDesignLayer.settings.color, this@TextDesignLayer.settings.isInverted)
                } finally {
                    // The canvas is posted even when drawing throws, so the texture is never left
                    // locked.
                    glTexture.unlockCanvasAndPost()
                }
            } else {
                this@TextDesignLayer.requestRedraw()
            }

            // Set after any render that got past the size check, including a failed canvas lock,
            // so the next onRender takes the textured path.
            needsInvertCutUpdate = true
        }

        /**
         * Ends every run, successful or not, by allowing the next request and scheduling a redraw.
         */
        fun onRenderDone() {
            this@TextDesignLayer.textureFinished = false
            this@TextDesignLayer.scheduleUpdate()
        }

        @Synchronized
        override fun run() {
            // Paired with @Synchronized on the same task, so runs from execute() and direct calls
            // are serialised.
            renderLock.lock()

            try {
                // Taken before the text is read, so a change during this render is laid out by the next.
                val relayout = refresh.also { refresh = false }
                text = settings.text
                // A null textDesign throws here; the catch below logs it and onRenderDone still
                // clears textureFinished.
                textDesign = settings.textDesign!!
                drawToTexture(relayout)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                this.onRenderDone()
            }

            renderLock.unlock()
        }
    }

    /**
     * Runs on the render thread during drawing. It stores the texture size for spriteRect and
     * passes the renderer's width/height ratio to settings as the aspect.
     */
    private fun updateSpriteSize(width: Int, height: Int) {
        this.spriteWidth = width
        this.spriteHeight = height
        val scale = textRenderer.scale
        settings.setAspect(scale.toDouble())
        this.scheduleUpdate()
    }

    companion object {
        /**
         * Sticker colour as RGBA floats: 24/255, about 0.094, for each channel and opacity 1.
         */
        @JvmField
        var spriteColor = floatArrayOf(  24 / 255F, 24 / 255F,  24 / 255F , 1.0f )
        /**
         * These values are passed to SpriteSnapGuides when each layer is built.
         */
        @JvmField
        var maxZoom = 10.0f
        @JvmField
        var rotateSnap = 0.05f
        var scaleSnap = 0.05f
        var moveSnap = 0.05f
        var shiftSnap = 0.05f
        var snapEnabled = true
        var rotationSnapEnabled = true
        /**
         * Snap angles every 45 degrees, with both 0 and 360 listed.
         */
        private val defaultSnapAngles = floatArrayOf( 0.0f, 45.0f, 90.0f, 135.0f, 180.0f, 225.0f, 270.0f, 315.0f, 360.0f )
        /**
         * Reassigning this affects only layers built afterwards, because the array is passed to
         * SpriteSnapGuides at construction.
         */
        var snapAngles = defaultSnapAngles
    }

}
