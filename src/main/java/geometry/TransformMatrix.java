/*
 * Extends the platform Matrix with pooled allocation, recycle tracking, and helpers that read
 * rotation, scale and mirroring back from the matrix values. Instances come from a shared
 * ObjectPool through the obtain methods and return to it through recycle; a permanent flag marks
 * instances meant to be kept. Rotation and mirroring are derived by mapping two reference axes and
 * measuring their angles. Methods that produce a new matrix take it from the pool, so the caller
 * owns it and must recycle it. Several methods share per-instance scratch buffers.
 */
package geometry;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ly.img.android.pesdk.utils.DebugUtils;

import org.jetbrains.annotations.Nullable;

public class TransformMatrix extends Matrix implements Recyclable, Recycle {
    /**
     * All obtain calls draw from this one shared pool, which is built with a capacity argument and
     * the private constructor.
     */
    private static final ObjectPool<TransformMatrix> POOL = new ObjectPool<>(1000, TransformMatrix::new);

    /**
     * Two segments from the origin: one along the x axis and one along the y axis, each of length
     * 1000, used to measure how the matrix turns each axis.
     */
    private static final float[] REFERENCE_POINTS = new float[]{
            0, 0,
            1000, 0,
            0, 0,
            0, 1000,
    };
    public static final MatrixEvaluator EVALUATOR = new MatrixEvaluator();
    /**
     * Set on recycle and cleared by reset; a second recycle while still set only logs an error.
     */
    private volatile boolean recycled = false;
    @SuppressWarnings("WeakerAccess")
    public boolean permanent = false;

    private Matrix tempMatrix = null;
    /**
     * Shared buffer returned by getMatrixValues. Every call overwrites it, so a returned array is
     * only valid until the next call on the same instance.
     */
    private float[] tempValues = new float[9];
    private final float[] points = new float[8];
    private float[] centerPoint = new float[]{0, 0};

    private Recyclable parent = null;

    private TransformMatrix() {
    }

    public static TransformMatrix obtain() {
        return POOL.obtain();
    }

    public static TransformMatrix obtain(Matrix source) {
        TransformMatrix polledInstance = obtain();
        polledInstance.set(source);
        return polledInstance;
    }

    public static TransformMatrix obtain(TransformSource source) {
        return source.add(POOL.obtain());
    }

    public static TransformMatrix obtainPermanent() {
        TransformMatrix polledInstance = obtain();
        polledInstance.permanent = true;
        return polledInstance;
    }

    public static TransformMatrix permanent() {
        return obtainPermanent();
    }

    /**
     * Angle is the direction of the mapped x axis; orthoAngle is the direction of the mapped y
     * axis minus 90. Both are normalised to 0–360. For the identity, both are 0. For a horizontal
     * mirror, scale(-1, 1), angle is 180 and orthoAngle is 0.
     */
    private synchronized float getRotationInternal(boolean mirrored) {
        System.arraycopy(REFERENCE_POINTS, 0, points, 0, 8);
        this.mapPoints(points);

        float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        float orthoAngle = (float) Math.toDegrees(Math.atan2(points[7] - points[5], points[6] - points[4])) - 90;
        if (angle < 0) {
            angle = 360 + angle;
        }
        if (orthoAngle < 0) {
            orthoAngle = 360 + orthoAngle;
        }
        // A difference above 45 degrees means the y axis no longer sits 90 degrees after the x
        // axis, so the matrix is treated as mirrored. The mirror example gives 180 and is flipped.
        boolean flipped = Math.abs(orthoAngle - angle) > 45;

        float v;
        if (mirrored) {
            // For a flipped matrix, 540 - angle equals 180 + (360 - angle), reduced mod 360. The
            // mirror example then gives 0 here, and 180 on the unmirrored branch.
            v = flipped ? (540 - angle) % 360 : angle;
        } else {
            v = flipped ? (360 - angle) % 360 : angle;
        }
        return v;
    }

    /**
     * Calculates given rotation to the rotation of this transformation is applied. This method
     * wont modify the rotation!
     *
     * @param rotation The rotation that should be mirrored by the rotation of this transformation
     * @return The mirrored rotation of the the rotation parameter in based on the rotation of this
     * transformation
     */
    public synchronized float mirrorRotation(float rotation) {
        // For the horizontal mirror, getRotation is 180, so a rotation of 30 becomes 360 - 30 -
        // 180 = 150. Without mirroring, the two rotations simply add.
        return isFlipped() ? 360 - rotation - getRotation() : rotation + getRotation();
    }

    public TransformMatrix inverted() {
        TransformMatrix out = TransformMatrix.obtain();
        // Getting this instance back from the pool means it was recycled while still in use, so
        // the error is raised immediately.
        if (out == this) {
            throw new RuntimeException("Transformation recycle error here: " + DebugUtils.getStackTraceString() + "\n" + DebugUtils.getCallerInfo(1));
        }
        invert(out);
        return out;
    }

    public TransformMatrix obtainInverted() {
        return inverted();
    }

    public TransformMatrix inverted(TransformSource dest) {
        TransformMatrix out = TransformMatrix.obtain(dest);
        invert(out);
        return out;
    }

    public void interpolate(TransformMatrix a, TransformMatrix b, float fraction) {
        // Both arrays are the matrices' own tempValues buffers. The blend is written into b's
        // buffer before being set on this matrix, so a and b themselves keep their transforms.
        float[] from = a.getMatrixValues();
        float[] tmp = b.getMatrixValues();

        int l = tmp.length;
        float i = 1 - fraction;
        for (int j = 0; j < l; j++) {
            tmp[j] = tmp[j] * fraction + from[j] * i;
        }
        setValues(tmp);
    }

    public void setTransform(float scale, float rotation, boolean mirrored, float[] srcPoints, float[] newPoints) {
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        }
        tempMatrix.reset();
        // A single point pair gives a pure translation moving srcPoints[0..1] onto
        // newPoints[0..1]. Scale, with x negated when mirrored, and then rotation are applied
        // about that destination point.
        tempMatrix.setPolyToPoly(srcPoints, 0, newPoints, 0, 1);
        tempMatrix.postScale(mirrored ? -scale : scale, scale, newPoints[0], newPoints[1]);
        tempMatrix.postRotate(mirrored ? 360 - rotation : rotation, newPoints[0], newPoints[1]);
        set(tempMatrix);
    }

    public void setPolyPoints(float[] srcPoints, float[] newPoints) {
        // The point count is taken from newPoints, two floats per point. The platform method
        // accepts at most four points.
        super.setPolyToPoly(srcPoints, 0, newPoints, 0, newPoints.length / 2);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Notifies the pool when an instance is garbage-collected.
        POOL.finalized(this);
    }

    @Nullable
    @Override
    public Recyclable getParent() {
        return parent;
    }

    /**
     * Returns the transformation rotation. May no be exactly the rotation that you has given in
     * <code>setTransform()</code>. <b>If the transformation is mirrored this method will return
     * </b> additional <b>the mirrored rotation. Use <code>isFlipped()</code> or
     * <code>mirrorRotation()</code> to resolve both rotations.</b>
     *
     * @return The rotation of the transformation.
     */
    public synchronized float getRotation() {
        return getRotationInternal(false);
    }

    @Override
    public void setParent(@Nullable Recyclable parent) {
        this.parent = parent;
    }

    @Override
    public void recycle() {
        // A permanent instance logs an error here but still continues into the recycle below.
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent Transformation is not allowed with recycle() use forcedRecycle() instead, " + DebugUtils.getStackTraceString());
        }

        if (!recycled) {
            recycled = true;
            POOL.recycle(this);
        } else {
            Log.e("IllegalState", "recycle twice " + DebugUtils.getStackTraceString());
        }
    }

    @Override
    public void reset() {
        // Clearing the recycled flag lets a reset instance be recycled again.
        recycled = false;
        super.reset();
    }

    @Override
    public void onRecycled() {
    }

    public float getScale() {
        // mapRadius(1) gives the mapped size of a unit radius, so a uniform scale of 2 returns 2.
        return mapRadius(1f);
    }

    public float[] getMatrixValues() {
        super.getValues(tempValues);
        return tempValues;
    }

    public boolean isFlipped() {
        System.arraycopy(REFERENCE_POINTS, 0, points, 0, 8);
        this.mapPoints(points);

        float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        float orthoAngle = (float) Math.toDegrees(Math.atan2(points[7] - points[5], points[6] - points[4])) - 90;
        if (angle < 0) {
            angle = 360 + angle;
        }
        if (orthoAngle < 0) {
            orthoAngle = 360 + orthoAngle;
        }
        return Math.abs(orthoAngle - angle) > 45;
    }

    public synchronized void fitRect(RectF rect, Rect to, boolean zoomOut) {
        // Rect is overwritten: it is first replaced by its rotated bounding box, then by the
        // fitted result centred on to's mapped centre.
        float scale = getScale();
        float rotation = getRotation();
        float halfX = rect.width() / 2;
        float halfY = rect.height() / 2;

        if (tempMatrix == null) {
            tempMatrix = new Matrix();
        } else {
            tempMatrix.reset();
        }
        tempMatrix.setRotate(rotation);
        tempMatrix.mapRect(rect);

        // Rect 100x50 at rotation 0, scale 1, into a 200x200 target: zoomOut takes min(2, 4) = 2,
        // giving a 200x100 result; otherwise max gives 4, giving 400x200. Half sizes use the
        // unrotated dimensions.
        float relScale = scale * (
                zoomOut
                        ? Math.min(to.width() / rect.width(), to.height() / rect.height())
                        : Math.max(to.width() / rect.width(), to.height() / rect.height())
        );

        halfX *= relScale;
        halfY *= relScale;
        // The target centre passes through this matrix, so the result is placed in the matrix's
        // output space.
        centerPoint[0] = to.exactCenterX();
        centerPoint[1] = to.exactCenterY();
        mapPoints(centerPoint);
        float cx = centerPoint[0];
        float cy = centerPoint[1];

        rect.left = cx - halfX;
        rect.top = cy - halfY;
        rect.right = cx + halfX;
        rect.bottom = cy + halfY;
    }

    public void mapCenteredRect(RectF rect, boolean invertSize) {
        float[] centerPoint = new float[]{
                rect.centerX(), rect.centerY()
        };

        // Invert swaps width and height, for example when a 90 degree turn should swap the sides.
        // The result stays axis-aligned around the mapped centre.
        float halfX = mapRadius(invertSize ? rect.height() : rect.width()) / 2;
        float halfY = mapRadius(invertSize ? rect.width() : rect.height()) / 2;
        mapPoints(centerPoint);

        rect.set(
                centerPoint[0] - halfX,
                centerPoint[1] - halfY,
                centerPoint[0] + halfX,
                centerPoint[1] + halfY
        );
    }

    public static class MatrixEvaluator implements TypeEvaluator<TransformMatrix> {
        /**
         * A single permanent result is reused by every evaluate call, including through the shared
         * EVALUATOR. Each returned value is therefore overwritten by the next call and must be
         * copied if kept.
         */
        private TransformMatrix result = obtainPermanent();

        @Override
        public TransformMatrix evaluate(float fraction, TransformMatrix startValue, TransformMatrix endValue) {

            result.interpolate(startValue, endValue, fraction);

            return result;
        }
    }
}
