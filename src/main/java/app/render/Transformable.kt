package app.render

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import app.util.maxFloat
import colors.ColorMetrics
import geometry.FloatRect
import geometry.TransformMatrix
import ly.img.android.AppContext
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs

/**
 * Base for drawable elements placed by an offset, a rotation and an optional transform. The matrix
 * and array getters return shared instances that the next call overwrites, so copy any result that
 * must outlive the call.
 */
abstract class Transformable {
  private val paint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }
  /**
   * Density is read once, when the element is constructed.
   */
  private val density = AppContext.getAppResources().displayMetrics.density

  private var active = false
  private var baseHeight = 0f
  private var baseWidth = 0f
  private var drawEnabled = true
  private var heightRatio = 0f
  private var highlightColor = 0
  private var maxScale = 0f
  private var rotation = 0f
  private var scaleX = 0f
  private var transform: TransformMatrix? = null
  private var transformCopy: TransformMatrix? = null
  private var widthRatio = 0f

  /**
   * Captured at construction, so getBaseColor ignores later changes to the paint's color.
   */
  private val paintColor = paint.color

  /**
   * Fractions of the size used as the anchor. Zero anchors at the top-left corner and 0.5 at the
   * centre.
   */
  private val sizeFactors = FloatArray(2) { 0f }
  private val scaledOffset = FloatArray(2) { 0f }
  private val scaledSize = FloatArray(2) { 0f }

  // Cached, preallocated matrices
  private val localMatrix = TransformMatrix.permanent()
  private val scratchMatrix = TransformMatrix.permanent()
  private val worldMatrix = TransformMatrix.permanent()
  private val inverseMatrix = TransformMatrix.permanent()

  private val screenOffset = FloatArray(2) { 0f }

  /**
   * Starts true so the first getScreenPosition call fills the cache.
   */
  private var dirty: Boolean = true

  // Cache
  private val cachedPoint = FloatArray(2) { 0f }

  /**
   * Every position or transform change passes here, so onUpdate overrides see the new state. The
   * screen position itself is recomputed lazily on the next read.
   */
  private fun invalidate() {
    dirty = true

    onUpdate()
  }

  /**
   * Will be called when the transformation gets updated.
   */
  open fun onUpdate() {}

  /**
   * Maps a scalar by the given transformation.
   */
  protected fun mapScale(scale: Float) = this.getTransform()?.mirrorRotation(scale) ?: scale

  /**
   * Maps a radius by the given transformation.
   */
  protected fun scaleRadius(radius: Float) = this.getTransform()?.mapRadius(radius) ?: radius

  /**
   * Draws this element on the canvas.
   */
  fun draw(canvas: Canvas) {
    if (!this.drawEnabled) {
      return
    }

    // Saved and restored around the draw so the concatenated matrix does not leak into later
    // drawing on the same canvas.
    canvas.save()
    canvas.concat(this.getLocalMatrix())

    // The filter is reassigned on every draw, so an inversion from an earlier highlighted frame is
    // cleared once the element no longer qualifies.
    val paint = this.getPaint()

    // Invert colors while highlighted
    paint.colorFilter = if (this.shouldHighlight()) INVERT_FILTER else null

    onDraw(canvas)

    canvas.restore()
  }

  /**
   * Draws the content of this transformable.
   */
  abstract fun onDraw(canvas: Canvas)

  /**
   * Returns whether to highlight this element.
   */
  protected open fun shouldHighlight() = this.active && this.getBaseColor() != 0 && abs(ColorMetrics.luminance(this.getBaseColor()) - ColorMetrics.luminance(this.highlightColor)) < 0.3

  /**
   * Returns the base color of this transformable.
   */
  protected open fun getBaseColor() = this.paintColor

  /**
   * Returns the height of this element in display pixels.
   */
  protected open fun getHeight() = maxFloat(this.widthRatio, this.heightRatio)

  /**
   * Returns a transformation matrix that maps from pixels to units.
   * Reuses a internal matrix instance.
   */
  protected fun getInverseMatrix(): TransformMatrix {
    // Inverts the world matrix into the shared inverse instance. This also overwrites the shared
    // world matrix instance.
    val matrix = this.inverseMatrix
    this.getWorldMatrix().invert(matrix)

    return matrix
  }

  /**
   * Returns a tranformation matrix that maps from units to display pixels.
   * Reuses a internal matrix instance.
   */
  protected fun getWorldMatrix(): TransformMatrix {
    val matrix = this.worldMatrix
    matrix.reset()

    val offset = this.getScreenOffset()
    val scaledOffset = getScaledOffset()

    // Example: offset (200, 300), computeScaleX 100, height 40 and factors 0.5 give a translation
    // of (150, 280). Rotation comes afterwards around the offset, so the anchor stays in place.
    matrix.postTranslate(offset[0] - scaledOffset[0], offset[1] - scaledOffset[1])
    matrix.postRotate(this.getRotation(), offset[0], offset[1])

    return matrix
  }

  /**
   * Returns the current internal paint object.
   */
  protected fun getPaint() = this.paint

  /**
   * Returns the scaled offset as x/y array.
   */
  protected fun getScaledOffset(): FloatArray {
    // X uses computeScaleX and y uses getHeight, unlike getScreenSize, which uses the scaled width
    // and height.
    this.scaledOffset[0] = this.computeScaleX() * this.sizeFactors[0]
    this.scaledOffset[1] = this.getHeight() * this.sizeFactors[1]

    return this.scaledOffset
  }

  /**
   * Returns the local offset as x/y array.
   */
  protected open fun getScreenOffset() = this.screenOffset

  /**
   * Returns the relative size factors as x/y array.
   */
  protected fun getSizeFactors() = this.sizeFactors

  /**
   * Returns the rotation of this element in degrees.
   */
  open fun getRotation() = this.rotation

  /**
   * Returns a transformation matrix that maps from local offset to the screen.
   * Reuses a internal matrix instance.
   */
  protected fun getLocalMatrix(): TransformMatrix {
    val matrix = this.localMatrix
    matrix.reset()

    val screenSize = this.getScreenSize()

    // Translation comes first and rotation second, around (x, y), so the anchor stays at the
    // screen position while the element turns.
    matrix.postTranslate(this.getX() - screenSize[0], this.getY() - screenSize[1])
    matrix.postRotate(this.getMappedRotation(), this.getX(), this.getY())

    return matrix
  }

  /**
   * Returns the density of current screen.
   */
  protected fun getDensity() = this.density

  /**
   * Returns the current scale of this element.
   */
  protected open fun computeScaleX() = maxFloat(this.scaleX, this.maxScale)

  /**
   * Returns the scaled height of this element.
   */
  open fun computeScaledHeight() = maxFloat(this.scaleRadius(this.getHeight()), this.baseHeight)

  /**
   * Returns the scaled size as x/y array.
   */
  protected fun getScreenSize(): FloatArray {
    this.scaledSize[0] = this.computeScaledWidth() * this.sizeFactors[0]
    this.scaledSize[1] = this.computeScaledHeight() * this.sizeFactors[1]

    return this.scaledSize
  }

  /**
   * Returns the screen position.
   */
  protected open fun getScreenPosition(): FloatArray {
    val cache = this.getCachedPoint()

    // Only setX, setY and setTransform mark the cache stale. Rotation and scale changes leave it
    // as it is.
    if (this.dirty) {
      this.dirty = false

      cache[0] = this.getScreenOffset()[0]
      cache[1] = this.getScreenOffset()[1]

      // Without a transform the raw screen offset is returned.
      this.getTransform()?.mapPoints(cache)
    }

    return cache
  }

  /**
   * Returns a cached point used internally.
   */
  protected open fun getCachedPoint() = this.cachedPoint

  /**
   * Returns this element's rotation mapped by the transformation.
   */
  open fun getMappedRotation() = this.mapScale(this.getRotation())

  /**
   * Returns the last transformation applied.
   */
  open fun getTransform() = this.transform

  /**
   * Returns the scaled width of this element in display pixels.
   */
  open fun computeScaledWidth() = maxFloat(this.scaleRadius(this.computeScaleX()), this.baseWidth)

  /**
   * Returns the bounding box of this element in world coordinates.
   */
  open fun getWorldBounds(): FloatRect = FloatRect.obtain(0f, 0f, this.computeScaledWidth(), this.computeScaledHeight()).apply { this@Transformable.getWorldMatrix().mapRect(this) }

  /**
   * Returns the absolute X-position of this element.
   */
  open fun getX() = this.getScreenPosition()[0]

  /**
   * Returns the absolute Y-position of this element.
   */
  open fun getY() = this.getScreenPosition()[1]

  /**
   * Obtains a touch position vector for this transformable.
   */
  fun obtainVectorPos() = TransformedVector.obtain().apply { setTransformationWithIntSize(this@Transformable.getLocalMatrix(), 1, 1) }

  /**
   * Marks this element as deselected.
   */
  open fun deselect() = this.setActive(false)

  /**
   * Enables or disables the active (highlight) state of this element.
   */
  protected open fun setActive(active: Boolean) {
    this.active = active
  }

  /**
   * Sets the normalized width ratio.
   */
  protected open fun setWidthRatio(widthRatio: Float) {
    this.widthRatio = widthRatio
  }

  /**
   * Sets the normalized height ratio.
   */
  open fun setHeightRatio(heightRatio: Float) {
    this.heightRatio = heightRatio
  }

  /**
   * Sets the minimum base height of this element in display pixels.
   */
  fun setBaseHeight(baseHeight: Float) {
    this.baseHeight = baseHeight
  }

  /**
   * Sets the minimum base width of this element in display pixels.
   */
  fun setBaseWidth(baseWidth: Float) {
    this.baseWidth = baseWidth
  }

  /**
   * Sets the absolute position of this element.
   */
  open fun setPosition(x: Float, y: Float) {
    this.setX(x)
    this.setY(y)
  }

  /**
   * Sets the rotation in degree of this element.
   */
  open fun setRotation(degree: Float) {
    this.rotation = degree
  }

  /**
   * Sets the scale of this element.
   * x is the scale for the x-axis, y is the ratio for the y-axis.
   */
  open fun setScaleRatio(x: Float, y: Float) {
    this.setScaleX(x)
    this.setWidthRatio(y)
  }

  /**
   * Enables or disables drawing of this element.
   */
  fun setDrawEnabled(drawEnabled: Boolean) {
    this.drawEnabled = drawEnabled
  }

  /**
   * Sets the scale factor of the horizontal axis.
   */
  protected open fun setScaleX(scaleX: Float) {
    this.scaleX = scaleX
  }

  /**
   * Sets a transformation to apply on this element.
   */
  open fun setTransform(transform: TransformMatrix?) {
    this.transform = transform
    // The old copy is recycled before its reference is replaced, since it could not be reached
    // afterwards. A null transform leaves no copy.
    this.transformCopy?.recycle()
    this.transformCopy = transform?.inverted()

    // Marks the cached screen position stale.
    this.invalidate()
  }

  /**
   * Sets the absolute X-position of this element.
   */
  open fun setX(value: Float) {
    // Writes into whatever array getScreenOffset returns, so an override changes where the
    // position is stored.
    this.getScreenOffset()[0] = value
    this.invalidate()
  }

  /**
   * Sets the absolute Y-position of this element.
   */
  open fun setY(value: Float) {
    this.getScreenOffset()[1] = value
    this.invalidate()
  }

  /**
   * This method will be called to highlight this element.
   */
  open fun setHighlightColor(color: Int) {
    // Highlighting turns the active state on, and deselect turns it off again.
    this.setActive(true)

    this.highlightColor = color
  }

  /**
   * INVERT_FILTER sets each RGB channel to 255 minus its value and keeps alpha, so a red of 200
   * becomes 55.
   */
  companion object {
    /**
     * Color filter to invert every RGB value.
     */
    protected val INVERT_FILTER = ColorMatrixColorFilter(ColorMatrix(floatArrayOf(
      -1f, 0f, 0f, 0f, 255f,
      0f, -1f, 0f, 0f, 255f,
      0f, 0f, -1f, 0f, 255f,
      0f, 0f, 0f, 1f, 0f)))
  }
}
