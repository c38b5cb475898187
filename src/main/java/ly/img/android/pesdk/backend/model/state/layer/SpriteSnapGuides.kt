package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import colors.ColorStateKeys
import geometry.FloatRect
import geometry.TransformMatrix
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.FloatUtils
import ly.img.android.pesdk.utils.SnapUtils
import ly.img.android.pesdk.utils.StateColors
import ly.img.android.pesdk.utils.TransformedVector
import kotlin.math.abs
import kotlin.math.min

/**
 * Painter for the guides(x,y and rotation) lines all over the canvas
 */
class SpriteSnapGuides(
  /**
   * The distance to the snap points where a magnet will start pulling the and align
   * the item to the point
   */
  snapPointDistanceDP: Float,
  /**
   * The left guide lines's left distance to the left side of the canvas.
   */
  private val leftFactor: Float,
  /**
   * The top guide lines's top distance to the top side of the canvas.
   */
  private val topFactor: Float,
  /**
   * The right guide lines's right distance to the right side of the canvas.
   */
  private val rightFactor: Float,
  /**
   * The bottom guide lines's bottom distance to the bottom side of the canvas.
   */
  private val bottomFactor: Float,
  /**
   * flag if the snapping should align this object to the center by his center x coordinate.
   */
  private val hasCenterX: Boolean,
  /**
   * flag if the snapping should align this object to the center by his center y coordinate.
   */
  private val hasCenterY: Boolean,
  /**
   * the rotation angles to snap to
   */
  rotationSnapPoints: FloatArray,
  stateHandler: StateHandler
) {

  /**
   * A non-finite factor such as NaN or infinity turns that edge guide off.
   */
  private val hasTop: Boolean = topFactor.isFinite()
  private val hasLeft: Boolean = leftFactor.isFinite()
  private val hasRight: Boolean = rightFactor.isFinite()
  private val hasBottom: Boolean = bottomFactor.isFinite()

  /**
   * The position arrays below are sized to the enabled guides, and the compute methods fill every
   * slot exactly once.
   */
  private val xSnapCount = listOf(hasCenterX, hasLeft, hasRight).count { it }
  private val ySnapCount = listOf(hasCenterY, hasTop, hasBottom).count { it }

  private val hasSnapPoints: Boolean
  private val hasXSnap: Boolean
  private val hasYSnap: Boolean

  private val centerPaint: Paint
  private val rotationGuidePaint: Paint
  private val rotatedRectPaint: Paint

  private var snappedX = false
  private var snappedY = false
  private var widthAdjustment = 0f
  private var heightAdjustment = 0f
  private var showRotationGuide = false
  private var density: Float
  private var snapDistance: Float
  /**
   * A single-slot out parameter shared by snapX and snapY, so each must read it right after its
   * own snap call.
   */
  private val snapResult = booleanArrayOf(false)
  /**
   * These arrays are reused on every compute call, so a returned array is overwritten by the next
   * call on the same axis.
   */
  private val xSnapPositions: FloatArray = FloatArray(xSnapCount)
  private val ySnapPositions: FloatArray = FloatArray(ySnapCount)
  private var snapPoints: FloatArray = rotationSnapPoints

  init {
    // calculate the magnet's area, the distance in that it hold the item
    density = AppContext.getAppResources().displayMetrics.density
    // The snap distance is in pixels. For example 8 dp at density 2 gives 16 px.
    snapDistance = snapPointDistanceDP * density

    // account for 360+ rotations

    snapPoints = run {
      // With no rotation points, min falls back to 0 and max to 360, so the gap below is 0, only
      // an empty copy is made and rotation snapping stays off.
      val gradAtZero = rotationSnapPoints.minOrNull() ?: 0f
      val gradAtFinal = rotationSnapPoints.maxOrNull() ?: 360f
      val equivalent = gradAtZero + 360f

      // When the smallest point plus 360 is not already within 0.1 of the largest, it is appended
      // so angles near a full turn can snap. For example {0, 90, 180, 270} becomes {0, 90, 180,
      // 270, 360}, while {0, 180, 360} is only copied and sorted.
      if (equivalent - gradAtFinal < 0.1) {
        // The caller's array is copied, so sorting here never reorders it.
        rotationSnapPoints.copyOf().also {
          it.sort()
        }
      } else {
        rotationSnapPoints.copyOf(rotationSnapPoints.size + 1).also {
          it[it.size - 1] = equivalent
          it.sort()
        }
      }
    }

    hasSnapPoints = snapPoints.isNotEmpty()
    hasXSnap = xSnapCount > 0
    hasYSnap = ySnapCount > 0

    centerPaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      style = Paint.Style.STROKE
      color = StateColors.resolveColor(stateHandler, ColorStateKeys.snapLine, null)
      strokeWidth = density
    }
    rotationGuidePaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      style = Paint.Style.STROKE
      color = StateColors.resolveColor(stateHandler, ColorStateKeys.rotationLine, null)
      strokeWidth = density
      strokeCap = Paint.Cap.ROUND
      // Dashes and gaps are each 3 dp long.
      pathEffect = DashPathEffect(floatArrayOf(3f * density, 3f * density), 0f)
    }
    rotatedRectPaint = Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
      style = Paint.Style.STROKE
      color = StateColors.resolveColor(stateHandler, ColorStateKeys.spriteOutline, null)
      strokeWidth = density
      strokeCap = Paint.Cap.ROUND
      pathEffect = DashPathEffect(floatArrayOf(3f * density, 3f * density), 0f)
    }
  }

  /**
   * The render process
   *
   * @param canvas the canvas to render on
   * @param spriteVector the sprites living vector
   * @param spriteRect the rect with the sprites bounds in the coordinate system of this sprite with its margin
   * @param spriteRectBounds the rect with the sprites bounds in the coordinate system of this sprite
   * @param visibleArea the area with the visible area inside the screen in the coordinate system of this sprite
   */
  fun draw(
    canvas: Canvas,
    spriteVector: TransformedVector,
    spriteRect: FloatRect,
    spriteRectBounds: FloatRect,
    visibleArea: FloatRect
  ) {
    // Paired with the final restore so the clip to the visible area does not leak into later
    // drawing on the canvas.
    canvas.save()
    canvas.clipRect(visibleArea)
    var drawRotatedRect = false

    if (snappedX) {
      val myCenterX = visibleArea.centerX()
      val spriteCenterX = spriteRectBounds.centerX()
      // True when the sprite bounds are shorter than the visible area. This decides which sprite
      // edge takes the guide line.
      val spriteLeftIsOriginalLeft = spriteRectBounds.height - visibleArea.height < 0

      val middleX = when {
        // Within 1 px of the center, the line goes through the sprite center and no rotated
        // outline is drawn. Otherwise the line sits on a sprite edge and the outline is shown.
        abs(spriteCenterX - myCenterX) <= 1 -> {
          spriteRectBounds.centerX()
        }
        spriteCenterX < myCenterX == spriteLeftIsOriginalLeft -> {
          drawRotatedRect = true
          spriteRectBounds.getLeft()
        }
        spriteCenterX > myCenterX == spriteLeftIsOriginalLeft -> {
          drawRotatedRect = true
          spriteRectBounds.getRight()
        }
        else -> 0f
      }

      canvas.drawLine(
        middleX,
        visibleArea.getTop(),
        middleX,
        visibleArea.getBottom(),
        centerPaint
      )
    }

    if (snappedY) {
      val myCenterY = visibleArea.centerY()
      val spriteY = spriteRectBounds.centerY()
      val spriteTopIsOriginalTop = spriteRectBounds.height - visibleArea.height < 0

      val middleY = when {
        abs(spriteY - myCenterY) <= 1 -> {
          spriteRectBounds.centerY()
        }
        spriteY < myCenterY == spriteTopIsOriginalTop -> {
          drawRotatedRect = true
          spriteRectBounds.getTop()
        }
        spriteY > myCenterY == spriteTopIsOriginalTop -> {
          drawRotatedRect = true
          spriteRectBounds.getBottom()
        }
        else -> 0f
      }

      canvas.drawLine(
        visibleArea.getLeft(),
        middleY,
        visibleArea.getRight(),
        middleY,
        centerPaint
      )
    }

    if (drawRotatedRect) {
      // Its own save and restore keep the rotation from affecting the rotation guide drawn after
      // it.
      canvas.save()
      canvas.rotate(
        spriteVector.destinationRotationRaw,
        spriteRect.centerX(),
        spriteRect.centerY()
      )
      canvas.drawRect(spriteRect, rotatedRectPaint)
      canvas.restore()
    }

    if (showRotationGuide) {
      // A horizontal segment reaching 10000 units each side is rotated and moved onto the sprite
      // position, then cut down by the clip to the visible area.
      val points = floatArrayOf(-10000f, 0f, 10000f, 0f)
      with(TransformMatrix.obtain()) {
        postRotate(spriteVector.destinationRotationRaw)
        postTranslate(spriteVector.destinationX, spriteVector.destinationY)
        mapPoints(points)
        // Hands the pooled matrix back, so it must not be used after this line.
        recycle()
      }
      canvas.drawLine(
        points[0], points[1],
        points[2], points[3],
        rotationGuidePaint
      )
    }

    canvas.restore()
  }

  /**
   * @return the current x offset adjustment
   */
  fun getSnapOffsetX() = widthAdjustment

  /**
   * @return the current y offset adjustment
   */
  fun getSnapOffsetY() = heightAdjustment

  /**
   * Fills and sorts the x positions the sprite center can snap to inside [area].
   */
  fun computeXSnapPositions(area: FloatRect, spriteRect: FloatRect): FloatArray {
    val snapPoints = xSnapPositions
    // Insets scale with the shorter side, so the same factor gives the same margin on both axes.
    // For example, in a 1000x600 area with leftFactor 0.05 and a sprite 200 wide, the left snap
    // center is left + 30 + 100 = left + 130.
    val offsetDistance = min(area.width, area.height)
    var index = 0
    if (hasLeft) {
      snapPoints[index++] =
          area.getLeft() + offsetDistance * leftFactor + spriteRect.width / 2f
    }
    if (hasCenterX) {
      snapPoints[index++] =
          area.centerX()
    }
    if (hasRight) {
      // The last slot, so the index is not advanced.
      snapPoints[index] =
          area.getLeft() + area.width() - offsetDistance * rightFactor - spriteRect.width / 2f
    }
    // The order of the slots depends on which guides are on and on sprite size, so it is sorted to
    // keep positions ascending.
    snapPoints.sort()
    return snapPoints
  }

  /**
   * Fills and sorts the y positions the sprite center can snap to inside [area].
   */
  fun computeYSnapPositions(area: FloatRect, spriteRect: FloatRect): FloatArray {
    val snapPoints = ySnapPositions
    val offsetDistance = min(area.width, area.height)
    var index = 0
    if (hasTop) {
      snapPoints[index++] =
          area.getTop() + offsetDistance * topFactor + spriteRect.height / 2f
    }
    if (hasCenterY) {
      snapPoints[index++] =
          area.centerY()
    }
    if (hasBottom) {
      // The last slot, so the index is not advanced.
      snapPoints[index] =
          area.getTop() + area.height() - offsetDistance * bottomFactor - spriteRect.height / 2f
    }
    snapPoints.sort()
    return snapPoints
  }

  /**
   * Check if there is a current offset adjustment.
   */
  fun hasSnapOffset() = widthAdjustment != 0f || heightAdjustment != 0f

  /**
   * Calculate snapping of the rotation given in the [rotation]. The rotation raw value can be read without
   * regard to some already snapped rotation by reading the [rawRotation].
   * Keep in mind that this method will also mutate the [showRotationGuide] flag.
   *
   * @param rotation the new rotation value to snap from, the value will be the normalised this [rotation] values.
   * @param rawRotation The unmodified raw rotation without regard to some extra snapping that has already been applied.
   * This is important for detecting the distance to rotation snap points and keep the ordering.
   * @param isRotating the flag should be true if the object currently is in the rotation process, if not the flag
   * [showRotationGuide] will ensure to set false
   * @return The raw rotation absorbed if there is a near point, the point will be a value taken of the snap points
   */
  fun snapRotation(rotation: Float, rawRotation: Float, isRotating: Boolean): Float {
    var outputRotation = rotation

    if (hasSnapPoints) {

      outputRotation = SnapUtils.snap(
        snapPoints = snapPoints,
        value = FloatUtils.normalizeAngle(rotation),
        mDistance = kotlin.math.min(SnapUtils.angleSnapDistance(rawRotation, snapDistance), 20f),
        normaliseOutput = false
      )
      // The guide shows only during an active rotation and only when the result is exactly one of
      // the snap points.
      showRotationGuide = isRotating && snapPoints.any { it == outputRotation }
    }
    return outputRotation
  }

  /**
   * Calculate the new rotation without taking the side effect into account of the [rotation] raw value given. The raw
   * rotation given will be used for the distance calculation to keep the ordering correct in an linear timeline.
   *
   * @param rotation the new rotation value to snap from
   * @param rawRotation the raw rotation of the object
   * @return The raw rotation absorbed if there is a near point, the point will be a value taken of the snap points
   */
  fun previewRotationSnap(rotation: Float, rawRotation: Float): Float {
    // Same snapping as snapRotation but leaves showRotationGuide untouched.
    return if (hasSnapPoints) SnapUtils.previewSnap(
      snapPoints = snapPoints,
      value = FloatUtils.normalizeAngle(rotation),
      mDistance = kotlin.math.min(SnapUtils.angleSnapDistance(rawRotation, snapDistance), 20f),
      normaliseOutput = false
    )
    else rotation
  }

  /**
   * Calculate snapping of the x value given in the [x]. If there is a snap move point in near distance given to the
   * [spriteRect] position value x, then the snap value will be absorbed from the given snap points.
   *
   * @param x the new x position value to snap from
   * @param area the area in which the sprites bounds can be
   * @param spriteRect the rect with the sprites bounds
   * @return The x position absorbed if there is a near point, a new value taken of the snap points. Otherwise, the x value
   * itself will be returned
   */
  fun snapX(x: Float, area: FloatRect, spriteRect: FloatRect): Float {
    var updateOffsetX = x
    if (hasXSnap) {
      updateOffsetX = SnapUtils.snapAndReport(
        value = x,
        array = computeXSnapPositions(area, spriteRect),
        mDistance = snapDistance,
        matchCenter = true,
        snappedToCenter = snapResult
      )
      // Read at once, because snapY writes the same shared slot.
      snappedX = snapResult[0]
    }
    return updateOffsetX
  }

  /**
   * Calculate snapping of the x value given in the [x]. If there is a snap move point in near distance given to the
   * [spriteRect] position value x, then the snap value will be absorbed from the given snap points.
   *
   * @param x the new x position value to snap from
   * @param area the area in which the sprites bounds can be
   * @param spriteRect the rect with the sprites bounds
   * @return The x position absorbed if there is a near point, a new value taken of the snap points. Otherwise, the x value
   * itself will be returned
   */
  fun previewX(x: Float, area: FloatRect, spriteRect: FloatRect): Float {
    return if (hasXSnap) {
      // Unlike snapX, this leaves snappedX and the shared result slot alone.
      SnapUtils.previewSnap(
        snapPoints = computeXSnapPositions(area, spriteRect),
        value = x,
        mDistance = snapDistance,
        normaliseOutput = true
      )
    } else x
  }

  /**
   * Calculate snapping of the y value given in the [y]. If there is a snap move point in near distance given to the
   * [spriteRect] position value y, then the snap value will be absorbed from the given snap points.
   *
   * @param y the new y position value to snap from
   * @param area the area in which the sprites bounds can be
   * @param spriteRect the rect with the sprites bounds
   * @return The y position absorbed if there is a near point, a new value taken of the snap points. Otherwise, the y value
   * itself will be returned
   */
  fun snapY(y: Float, area: FloatRect, spriteRect: FloatRect): Float {
    var updateOffsetY = y
    if (hasYSnap) {
      updateOffsetY = SnapUtils.snapAndReport(
        value = y,
        array = computeYSnapPositions(area, spriteRect),
        mDistance = snapDistance,
        matchCenter = true,
        snappedToCenter = snapResult
      )
      snappedY = snapResult[0]
    }
    return updateOffsetY
  }

  /**
   * Calculate snapping of the y value given in the [y]. If there is a snap move point in near distance given to the
   * [spriteRect] position value y, then the snap value will be absorbed from the given snap points.
   *
   * @param y the new y position value to snap from
   * @param area the area in which the sprites bounds can be
   * @param spriteRect the rect with the sprites bounds
   * @return The y position absorbed if there is a near point, a new value taken of the snap points. Otherwise, the y value
   * itself will be returned
   */
  fun previewY(y: Float, area: FloatRect, spriteRect: FloatRect): Float {
    return if (hasYSnap) {
      // Unlike snapY, this leaves snappedY and the shared result slot alone.
      SnapUtils.previewSnap(
        snapPoints = computeYSnapPositions(area, spriteRect),
        value = y,
        mDistance = snapDistance,
        normaliseOutput = true
      )
    } else y
  }

  /**
   * Reset all the snap ups, all states and offsetXY adjustments will be reset to default.
   */
  fun reset() {
    // Clears every flag that draw reads, so nothing is drawn until the next snap call sets it
    // again.
    snappedX = false
    snappedY = false
    widthAdjustment = 0f
    heightAdjustment = 0f
    showRotationGuide = false
  }
}
