package editor.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import geometry.FloatRect;
import geometry.TransformMatrix;
import ly.img.android.pesdk.backend.layer.base.EditorShowLayer;
import ly.img.android.pesdk.backend.model.constant.RectAnchor;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.SettingsBase;
import ly.img.android.pesdk.utils.LayerCanvas;
import ly.img.android.pesdk.utils.LineUtils;

public class CropOverlayLayer
  extends EditorShowLayer
{
  public static int gridColor = -1711276033;
  public static int dimColor = -1442840576;
  public static int frameColor = 1728053247;
  public static int handleColor = -1;
  
  public static float cornerStrokeScale = 2.0F;
  public static float frameStrokeScale = 2.0F;
  public static float gridStrokeScale = 1.0F;
  public static float cornerWidth = 14.0F;
  public static float cornerHeight = 14.0F;
  public static float handleTouchRadius = 40.0F;
  public static float defaultCropSize = 40.0F;
  /**
   * Computed once at class initialisation from the initial values, 14 + 2 = 16. Later changes to
   * cornerWidth or cornerStrokeScale do not update this field or guideCornerInset.
   */
  public static float guideInset = cornerWidth + cornerStrokeScale;
  public static float guideCornerInset = cornerWidth + cornerStrokeScale;
  private final TransformSettings transformSettings;
  private float touchDownX;
  private float touchDownY;
  private float touchScale = 1.0F;
  private float[] touchOffset = { 0.0F, 0.0F };
  private FloatRect startRect = FloatRect.permanent(0.0F, 0.0F, 0.0F, 0.0F);
  private RectAnchor activeHandle = null;
  private boolean firstUpdate = true;
  private Rect cropRect;
  private FloatRect clampedRect = FloatRect.permanent(0.0F, 0.0F, 0.0F, 0.0F);
  private Path cornerPath = new Path();
  private Paint strokePaint = new Paint();
  private Paint framePaint;
  private Paint clearPaint;
  private TransformMatrix scratchMatrix = TransformMatrix.obtainPermanent();
  
  public CropOverlayLayer(StateHandler stateHandler)
  {
    super(stateHandler);
    this.strokePaint.setAntiAlias(true);
    this.framePaint = new Paint();
    this.framePaint.setAntiAlias(true);
    this.framePaint.setColor(frameColor);
    this.framePaint.setStyle(Paint.Style.STROKE);
    // The stroke width is copied from density here, so a later change of density does not reach framePaint.
    this.framePaint.setStrokeWidth(getDensity());
    this.clearPaint = new Paint();
    this.clearPaint.setAntiAlias(true);
    this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    this.transformSettings = getStateHandler().getStateModel(TransformSettings.class);
  }
  
  /**
   * Each corner path is built at the origin with both arms pointing into the rectangle, then
   * offset to the corner point. The reset is needed because the same Path object is reused. At a density
   * of 2 each arm is 28 px long and 4 px wide.
   */
  private void drawCorner(Canvas canvas, FloatRect rect, RectAnchor corner) {
    this.strokePaint.setColor(handleColor);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeWidth(cornerStrokeScale * getDensity());
    this.cornerPath.reset();
    switch (corner) {
      case TOP_LEFT:
        this.cornerPath.moveTo(0.0F, cornerHeight * getDensity());
        this.cornerPath.lineTo(0.0F, 0.0F);
        this.cornerPath.lineTo(cornerWidth * getDensity(), 0.0F);
        break;
      case TOP_RIGHT:
        this.cornerPath.moveTo(0.0F, cornerHeight * getDensity());
        this.cornerPath.lineTo(0.0F, 0.0F);
        this.cornerPath.lineTo(-cornerWidth * getDensity(), 0.0F);
        break;
      case BOTTOM_RIGHT:
        this.cornerPath.moveTo(0.0F, -cornerHeight * getDensity());
        this.cornerPath.lineTo(0.0F, 0.0F);
        this.cornerPath.lineTo(-cornerWidth * getDensity(), 0.0F);
        break;
      case BOTTOM_LEFT:
        this.cornerPath.moveTo(0.0F, -cornerHeight * getDensity());
        this.cornerPath.lineTo(0.0F, 0.0F);
        this.cornerPath.lineTo(cornerWidth * getDensity(), 0.0F);
        break;
      // Only the four corner values are drawn; any other RectAnchor value throws.
      default:
        throw new RuntimeException("EDGE unknown");
    }
    float[] cornerPoint = corner.getPoint(rect);
    this.cornerPath.offset(cornerPoint[0], cornerPoint[1]);
    canvas.drawPath(this.cornerPath, this.strokePaint);
  }
  
  private void applyCropTransform(FloatRect rect, boolean visible, boolean animate)
  {
    try
    {
      getShowState().fitCropRectAnimated(rect, getShowState().getCurrentLayerScale(), animate);
    }
    catch (SettingsBase.UnattachedSettingsException ignored) {}
  }

    /**
     * Edge tests and clamps work in crop-rectangle space. coords holds a segment as x1, y1, x2,
     * y2, and only the first point is tested and moved.
     */
    private enum CropEdge {
        TOP {
            @Override
            boolean isOutside(float[] coords, Rect cropRect) {
                return coords[1] < (float) cropRect.top;
            }

            @Override
            void clampTo(float[] coords, Rect cropRect) {
                // The other coordinate is taken from LineUtils.xAtY over the whole array before coords[1]
                // is overwritten, so these two lines must stay in this order.
                coords[0] = LineUtils.xAtY(coords, cropRect.top);
                coords[1] = cropRect.top;
            }
        },
        BOTTOM {
            @Override
            boolean isOutside(float[] coords, Rect cropRect) {
                return coords[1] > (float) cropRect.bottom;
            }

            @Override
            void clampTo(float[] coords, Rect cropRect) {
                coords[0] = LineUtils.xAtY(coords, cropRect.bottom);
                coords[1] = cropRect.bottom;
            }
        },
        LEFT {
            @Override
            boolean isOutside(float[] coords, Rect cropRect) {
                return coords[0] < (float) cropRect.left;
            }

            @Override
            void clampTo(float[] coords, Rect cropRect) {
                // Same ordering rule as TOP and BOTTOM: coords[1] is derived from the array before
                // coords[0] is replaced.
                coords[1] = LineUtils.yAtX(coords, cropRect.left);
                coords[0] = cropRect.left;
            }
        },
        RIGHT {
            @Override
            boolean isOutside(float[] coords, Rect cropRect) {
                return coords[0] > (float) cropRect.right;
            }

            @Override
            void clampTo(float[] coords, Rect cropRect) {
                coords[1] = LineUtils.yAtX(coords, cropRect.right);
                coords[0] = cropRect.right;
            }
        };

        abstract boolean isOutside(float[] coords, Rect cropRect);

        abstract void clampTo(float[] coords, Rect cropRect);
    }

  /**
   * Returns an obtained FloatRect that the caller must recycle. When hasFixedAspect() is true, min and max
   * aspect are both getAspectRatio(), so the ratio is locked. The minimum size is defaultCropSize * getDensity(), e.g. 80
   * for a density of 2.
   */
  private FloatRect createDisplayRect(TransformMatrix matrix)
  {
    FloatRect rect = this.transformSettings.transformRect(FloatRect.obtain(), matrix);
    if (this.transformSettings.hasFixedAspect())
    {
      rect.setMinAspect(this.transformSettings.getAspectRatio());
      rect.setMaxAspect(this.transformSettings.getAspectRatio());
    }
    rect.setMinSize(defaultCropSize * getDensity());
    return rect;
  }
  
  // false for NaN and infinite values
  public static boolean isFinite(float f)
  {
    return (f == f) && (Math.abs(f) <= Float.MAX_VALUE);
  }
  
  /**
   * Moves the active corner of r toward coords while keeping it inside cropRect. The work is done
   * on clampedRect, so r changes only when the final corner is finite. Returns true only if some
   * edge clamp applied and r was updated. fixedAspect receives hasFixedAspect() from the caller.
   */
  private boolean updateHandleDrag(TransformMatrix transformMatrix, FloatRect r, float[] coords, boolean fixedAspect) {
      boolean edgeCollision = false;
      this.clampedRect.set(r);
      boolean resolved = false;
      // Check each edge against the crop rectangle
      if (fixedAspect) {
          // Locked-aspect path. coords is mapped into crop space again for every edge test, but
          // each clamp starts from clampedRect's current corner. Clamps from earlier edges, in
          // TOP, BOTTOM, LEFT, RIGHT order, therefore feed later ones.
          TransformMatrix inverse = transformMatrix.obtainInverted();
          float[] touchPoint = new float[4];
          CropEdge[] edges = CropEdge.values();
          for (CropEdge edge : edges) {
              touchPoint[0] = coords[0];
              touchPoint[1] = coords[1];
              inverse.mapPoints(touchPoint);
              if (edge.isOutside(touchPoint, cropRect)) {
                  float[] startPoint = activeHandle.getPoint(clampedRect);
                  // The segment from the active corner to the corner given by activeHandle.getOpposite()
                  // decides where the corner lands on the edge.
                  float[] endPoint = activeHandle.getOpposite().getPoint(clampedRect);
                  touchPoint[0] = startPoint[0];
                  touchPoint[1] = startPoint[1];
                  touchPoint[2] = endPoint[0];
                  touchPoint[3] = endPoint[1];
                  inverse.mapPoints(touchPoint);
                  edge.clampTo(touchPoint, cropRect);
                  if (isFinite(touchPoint[0]) && isFinite(touchPoint[1])) {
                      transformMatrix.mapPoints(touchPoint);
                      clampedRect.setCorner(activeHandle, touchPoint[0], touchPoint[1]);
                      edgeCollision = true;
                  }
              }
          }
          // With no edge hit, the corner simply follows coords.
          if (!edgeCollision) {
              clampedRect.setCornerPoint(activeHandle, coords);
          }
          inverse.recycle();
      } else {
          // Free path: the corner is placed first, then clamped along three segments. |= does not
          // short-circuit, so all three clamps always run.
          clampedRect.setCornerPoint(activeHandle, coords);
          edgeCollision |= clampEdgeToBounds(transformMatrix, activeHandle.getHorizontalNeighbor(), activeHandle.getHorizontalNeighbor().getVerticalNeighbor(), clampedRect);
          edgeCollision |= clampEdgeToBounds(transformMatrix, activeHandle.getVerticalNeighbor(), activeHandle.getVerticalNeighbor().getHorizontalNeighbor(), clampedRect);
          edgeCollision |= clampEdgeToBounds(transformMatrix, activeHandle, activeHandle.getOpposite(), clampedRect);
      }
      float[] constrainedPoint = activeHandle.getPoint(clampedRect);
      if (isFinite(constrainedPoint[0]) && isFinite(constrainedPoint[1])) {
          r.setCornerPoint(activeHandle, constrainedPoint);
          resolved = edgeCollision;
      }
      return resolved;
  }

  private void updateCropRect(boolean visible, boolean animate)
  {
    // Nothing happens until setBounds has supplied a non-empty crop rectangle.
    if ((this.cropRect == null) || (this.cropRect.width() <= 0) || (this.cropRect.height() <= 0)) {
      return;
    }
    if ((viewBounds.width() > 0) && (viewBounds.height() > 0))
    {
      this.touchOffset[0] = 0.0F;
      this.touchOffset[1] = 0.0F;
      FloatRect rect = this.transformSettings.obtainCropRect();
      applyCropTransform(rect, visible, animate);
      // The rect from obtainCropRect is recycled here once it has been applied.
      rect.recycle();
      this.transformSettings.onCropApplied();
    }
  }
  
  /**
   * Euclidean distance; (0,0) to (3,4) gives 5.
   */
  private float distance(float[] first, float[] second)
  {
    float dx = first[0] - second[0];
    float dy = first[1] - second[1];
    return (float)Math.sqrt(dx * dx + dy * dy);
  }
  
  /**
   * Returns the corner from RectAnchor.CLOCKWISE_CORNERS closest to point, but only if it is strictly closer than
   * handleTouchRadius * getDensity() (80 for a density of 2); otherwise returns null. On equal distances the earlier
   * handle in RectAnchor.CLOCKWISE_CORNERS wins.
   */
  public RectAnchor findNearestHandle(FloatRect rect, float[] point)
  {
    RectAnchor nearest = null;
    float minDistance = handleTouchRadius * getDensity();
    for (RectAnchor handle : RectAnchor.CLOCKWISE_CORNERS)
    {
      float d = distance(point, handle.getPoint(rect));
      if (d < minDistance) {
        minDistance = d;
        nearest = handle;
      }
    }
    return nearest;
  }
  
  @Override
  public boolean isMovable()
  {
    return false;
  }
  
  @Override
  public boolean onTouch(LayerCanvas event)
  {
    return false;
  }

  @Override
  public void onEvent(LayerCanvas event) {}

  @Override
  public boolean onEventConsumed(LayerCanvas event)
  {
    return false;
  }
  
  /**
   * Draws four lines along the frame edges. Each stops guideInset * getDensity() short of the corners to
   * leave room for the corner marks; at a density of 2 that is 32 px at each end.
   */
  private void drawCornerGuides(Canvas canvas, RectF rectF) {
      float guideLength = getDensity() * guideInset;
      float cornerLength = getDensity() * guideCornerInset;
      strokePaint.setColor(gridColor);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(frameStrokeScale * getDensity());
      float[] coordinates = new float[] {
              rectF.left + guideLength, rectF.top,
              rectF.right - guideLength, rectF.top,
              rectF.left, rectF.top + cornerLength,
              rectF.left, rectF.bottom - cornerLength,
              rectF.right, rectF.top + cornerLength,
              rectF.right, rectF.bottom - cornerLength,
              rectF.left + guideLength, rectF.bottom,
              rectF.right - guideLength, rectF.bottom
      };
      canvas.drawLines(coordinates, strokePaint);
  }

  private void drawGridLines(Canvas canvas, RectF rectF) {
    // Thirds grid: for a height of 300 the horizontal lines sit at top + 100 and top + 200.
    float thirdHeight = rectF.height() * 1.0F / 3.0F;
    float twoThirdHeight = rectF.height() * 2.0F / 3.0F;
    float thirdWidth = rectF.width() * 1.0F / 3.0F;
    float twoThirdWidth = rectF.width() * 2.0F / 3.0F;
    float[] gridLines = new float[] {
            rectF.left, rectF.top + thirdHeight, rectF.right, rectF.top + thirdHeight,
            rectF.left, rectF.top + twoThirdHeight, rectF.right, rectF.top + twoThirdHeight,
            rectF.left + thirdWidth, rectF.top, rectF.left + thirdWidth, rectF.bottom,
            rectF.left + twoThirdWidth, rectF.top, rectF.left + twoThirdWidth, rectF.bottom
    };
    strokePaint.setColor(gridColor);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(gridStrokeScale * getDensity());
    canvas.drawLines(gridLines, strokePaint);
  }

  /**
   * The whole canvas is filled, then a circle is cleared with CLEAR, leaving a transparent hole.
   * The radius uses only the width: width 300 at a density of 2 gives floor((300 - 4) / 2) = 148.
   */
  private void drawCircularMask(Canvas canvas, RectF rectF) {
    float radius = (float)Math.floor((rectF.width() - getDensity() * frameStrokeScale) / 2.0F);
    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, clearPaint);
  }

  /**
   * Draws four non-overlapping bands: full width above and below the rectangle, and left and right
   * strips between its top and bottom. The crop area itself is never dimmed.
   */
  private void drawOutsideDim(Canvas canvas, RectF rectF) {
    strokePaint.setColor(dimColor);
    strokePaint.setStyle(Paint.Style.FILL);

    int canvasWidth = canvas.getWidth();
    int canvasHeight = canvas.getHeight();
    canvas.drawRect(0.0f, 0.0f, (float)canvasWidth, rectF.top, strokePaint);
    float sideRectWidth = rectF.left;
    canvas.drawRect(0.0f, rectF.top, sideRectWidth, rectF.bottom, strokePaint);
    canvas.drawRect(rectF.right, rectF.top, (float)canvasWidth, rectF.bottom, strokePaint);
    canvas.drawRect(0.0f, rectF.bottom, (float)canvasWidth, (float)canvasHeight, strokePaint);
  }
  
  /**
   * Clamps the handle corner of rect against each edge of cropRect, along the segment toward
   * otherHandle. Each pass re-reads the corner, so earlier clamps feed later tests. A non-finite
   * result leaves the corner unchanged. Returns true if any clamp was written. cropRect must be
   * non-null.
   */
  public boolean clampEdgeToBounds(TransformMatrix matrix, RectAnchor handle, RectAnchor otherHandle, FloatRect rect) {
      TransformMatrix inverseMatrix = matrix.obtainInverted();
      float[] touchPoint = new float[4];
      boolean edgeCollision = false;
      CropEdge[] edges = CropEdge.values();
      for (CropEdge edge : edges) {
          float[] startPoint = handle.getPoint(rect);
          float[] endPoint = otherHandle.getPoint(rect);
          touchPoint[0] = startPoint[0];
          touchPoint[1] = startPoint[1];
          touchPoint[2] = endPoint[0];
          touchPoint[3] = endPoint[1];
          inverseMatrix.mapPoints(touchPoint);
          if (edge.isOutside(touchPoint, cropRect)) {
              edge.clampTo(touchPoint, cropRect);
              if (isFinite(touchPoint[0]) && isFinite(touchPoint[1])) {
                  matrix.mapPoints(touchPoint);
                  rect.setCorner(handle, touchPoint[0], touchPoint[1]);
                  edgeCollision = true;
              }
          }
      }
      inverseMatrix.recycle();
      return edgeCollision;
  }

  /**
   * The first aspect change updates without animation; later ones animate.
   */
  protected void onAspectChanged() {
      if (this.firstUpdate) {
          this.firstUpdate = false;
          updateCropRect(getDisplayed(), false);
      } else {
          updateCropRect(getDisplayed(), true);
      }
      refreshShowState();
  }
  
  protected void onRotationChanged() {
    refreshShowState();
  }
  
  protected void updateTransformSettings(FloatRect rect) {
    this.transformSettings.setCropRect(rect);
  }
  
  protected void commitTransform(TransformMatrix matrix, FloatRect rect) {
    this.transformSettings.setCropRect(matrix, rect);
  }
  
  @Override
  public void draw(Canvas canvas) {
      // Nothing is drawn unless the layer is shown.
      if (getDisplayed())
      {
        // The frame is drawn under the transformation between save and restore, so it does not affect
        // anything drawn after it.
        if (getShowState().hasTransparency()) {
          canvas.save();
          canvas.concat(transformation);
          canvas.drawRect(this.cropRect, this.framePaint);
          canvas.restore();
        }
        FloatRect displayRect = createDisplayRect(transformation);
        // The circular mask goes first. Then come the dim, corners, grid and guides, all on the
        // same display rect, which is recycled at the end.
        if (this.transformSettings.getAspect().isCropped()) {
          drawCircularMask(canvas, displayRect);
        }
        drawOutsideDim(canvas, displayRect);
        drawCorner(canvas, displayRect, RectAnchor.TOP_LEFT);
        drawCorner(canvas, displayRect, RectAnchor.TOP_RIGHT);
        drawCorner(canvas, displayRect, RectAnchor.BOTTOM_RIGHT);
        drawCorner(canvas, displayRect, RectAnchor.BOTTOM_LEFT);
        drawGridLines(canvas, displayRect);
        drawCornerGuides(canvas, displayRect);
        displayRect.recycle();
      }
    }

  @Override
  protected void onAttachedToUI(StateHandler stateHandler) {
    super.onAttachedToUI(stateHandler);
  }

  @Override
  protected void onDetachedFromUI(StateHandler stateHandler) {
    super.onDetachedFromUI(stateHandler);
  }

  @Override
  protected void updateTransformation(EditorShowState state) {
    super.updateTransformation(state);
    // The clamps keep the crop inside the image's rect.
    setBounds(state.getImageRect());
  }

  @Override
  public boolean equals(Object object) {
    // Any two CropOverlayLayer instances are equal regardless of state. Subclasses never match
    // because the classes must be identical.
    return (object != null) && (CropOverlayLayer.class == object.getClass());
  }
  
  @Override
  public void setBounds(Rect rect) {
    // Stores the reference, so later changes to the passed Rect are seen by the clamps and by
    // drawing.
    this.cropRect = rect;
  }

  @Override
  public void onHidden() {
    super.onHidden();
      this.transformSettings.onCropApplied();
      updateCropRect(false, true);
    refreshShowState();
  }
  
  @Override
  public void onShown() {
    super.onShown();
    updateCropRect(true, true);
    refreshShowState();
  }
  
  /**
   * An action up re-applies the current rect with animation, an action down starts a gesture, and any other event is
   * treated as a move.
   */
  @Override
  public void onMotionEvent(LayerCanvas motionEvent) {
      super.onMotionEvent(motionEvent);
      LayerCanvas screenEvent = motionEvent.getScreenEvent();
      if (getDisplayed()) {
          FloatRect rect = this.transformSettings.obtainCropRect();
          if (motionEvent.isActionUp()) {
              FloatRect snappedRect = this.transformSettings.obtainCropRect();
              applyCropTransform(snappedRect, true, true);
              snappedRect.recycle();
          } else if (motionEvent.isActionDown()) {
              // The matrix captured here is reused for every move of this gesture; scratchMatrix
              // is not refreshed until the next action down.
              this.scratchMatrix.set(transformation);
              FloatRect tempRect = createDisplayRect(this.scratchMatrix);
              RectAnchor nearestHandle = null;
              // Only a single-pointer press can grab a corner. With more pointers activeHandle
              // stays null, and the moves then shift and scale the rect.
              if (motionEvent.getPointerCount() == 1) {
                  nearestHandle = findNearestHandle(tempRect, screenEvent.getPosition(0));
              }
              this.activeHandle = nearestHandle;
              if (this.activeHandle != null) {
                  float[] handleCoords = this.activeHandle.getPoint(tempRect);
                  this.touchDownX = handleCoords[0];
                  this.touchDownY = handleCoords[1];
                  this.touchScale = getShowState().getScale();
                  this.scratchMatrix.set(transformation);
                  this.startRect.set(rect);
              } else {
                  this.touchDownX = rect.centerX();
                  this.touchDownY = rect.centerY();
                  this.startRect.set(rect);
              }
              tempRect.recycle();
          } else {
              FloatRect tempRect = createDisplayRect(this.scratchMatrix);
              if (this.activeHandle != null) {
                  LayerCanvas.TransformDifference touch = screenEvent.obtainTransformDifference();
                  // The target point is the corner position saved at touch-down plus touch.getDeltaX() and
                  // touch.getDeltaY().
                  float[] touchCoords = new float[]{
                          this.touchDownX + touch.getDeltaX(),
                          this.touchDownY + touch.getDeltaY()
                  };
                  touch.recycle();

                  boolean isHandleUpdated = updateHandleDrag(this.scratchMatrix, tempRect, touchCoords, this.transformSettings.hasFixedAspect());
                  commitTransform(this.scratchMatrix, tempRect);
                  // With aspect unlocked the corner result is always forwarded; with it locked,
                  // only when updateHandleDrag reported a clamp.
                  if (!this.transformSettings.hasFixedAspect() || isHandleUpdated) {
                      float[] activeHandleCoords = this.activeHandle.getPoint(tempRect);
                      TransformMatrix inverseMatrix = this.scratchMatrix.obtainInverted();
                      // The corner is mapped back through the inverse of scratchMatrix, then
                      // through getTransformation(), and passed on with the scale saved at touch-down.
                      inverseMatrix.mapPoints(activeHandleCoords);
                      inverseMatrix.recycle();
                      TransformMatrix localMatrix = this.transformSettings.getTransformation();
                      localMatrix.mapPoints(activeHandleCoords);
                      localMatrix.recycle();
                      getShowState().setScale(this.touchScale, activeHandleCoords, touchCoords);
                  }
              } else {
                  LayerCanvas.TransformDifference touch = motionEvent.obtainTransformDifference();
                  // Starts from the rect saved at touch-down each time, so changes do not
                  // accumulate between moves. touch.getScale() = 2 gives scaleBy(0.5). The center moves
                  // against touch.getDeltaX() and touch.getDeltaY(), e.g. touch.getDeltaX() = 10 puts it 10 left of touchDownX.
                  rect.set(this.startRect);
                  rect.scale(rect.width() / touch.getScale(), rect.height() / touch.getScale(), null);
                  rect.setCenter(this.touchDownX - touch.getDeltaX(), this.touchDownY - touch.getDeltaY());
                  touch.recycle();
                  updateTransformSettings(rect);
                  FloatRect outputRect = this.transformSettings.obtainCropRect();
                  applyCropTransform(outputRect, true, false);
                  outputRect.recycle();
              }
              tempRect.recycle();
          }
          // Every FloatRect and matrix obtained in this method is recycled before it returns.
          rect.recycle();
          refreshShowState();
      }
  }
}
