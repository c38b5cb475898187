/*
 * Stores a rectangle as edges measured relative to a base rectangle, converting in both directions
 * between those relative edges and absolute float coordinates. A relative value is (absolute -
 * origin) / scale per axis. The setBase and setBaseFrom methods record the origin and scale of a
 * base, and the toFloatRect and setRelativeTo methods use that stored base to convert. The base
 * fields persist between calls, so a conversion given a null or rejected base reuses the last one.
 * All nine fields travel through a Parcel in a fixed order.
 */
package geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class RelativeRect implements Parcelable {
    /**
     * Edges in base units, where 0 is the base's left or top edge and 1 its right or bottom edge.
     */
    protected double left = 0;
    protected double top = 0;
    protected double right = 0;
    protected double bottom = 0;
    /**
     * Origin and scale describe the most recently applied base; they start as the identity
     * mapping, so relative and absolute values coincide until a base is set.
     */
    protected double originX = 0;
    protected double originY = 0;
    protected double scaleX = 1;
    protected double scaleY = 1;
    protected double aspectRatio = 1;

    public RelativeRect() {
    }

    public RelativeRect(double left, double top, double right, double bottom, double aspectRatio) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspectRatio = aspectRatio;
    }

    /**
     * With a base of Rect(100, 50, 300, 150), originX is 100 and scaleX is 200, so an absolute x
     * of 200 gives (200 - 100) / 200 = 0.5, and toAbsoluteX(0.5) gives 200 back.
     */
    private double toRelativeX(float absX) {
        return (absX - originX) / scaleX;
    }

    private float toAbsoluteX(double relX) {
        return (float) (relX * scaleX + originX);
    }

    private double toRelativeY(float absY) {
        return (absY - originY) / scaleY;
    }

    private float toAbsoluteY(double relY) {
        return (float) (relY * scaleY + originY);
    }

    /**
     * Indicates whether some other object is approximately equal to this one, comparing the
     * edges with a tolerance of 0.001.
     *
     * @param compare the object with which to compare
     * @return <code>true</code> if the obj argument is a RelativeRect whose edges are all within
     * the tolerance of this one; <code>false</code> otherwise
     */
    @SuppressWarnings({"SimplifiableIfStatement", "EqualsBetweenInconvertibleTypes"})
    public boolean approxEquals(Object compare) {
        // The tolerance is inclusive and compares only the four edges, not the base. A NaN edge
        // makes the comparison false, so the result is false.
        if (this == compare) {
            return true;
        }
        if (compare == null || RelativeRect.class != compare.getClass()) {
            return false;
        }

        float accuracy = 0.001f;
        RelativeRect relativeRect = (RelativeRect) compare;
        //noinspection RedundantIfStatement
        if (!(Math.abs(relativeRect.left - left) <= accuracy)
                || !(Math.abs(relativeRect.top - top) <= accuracy)
                || !(Math.abs(relativeRect.right - right) <= accuracy)
                || !(Math.abs(relativeRect.bottom - bottom) <= accuracy)) {
            return false;
        }

        return true;
    }

    /**
     * Same inclusive 0.001 test as approxEquals, applied to raw edge values instead of another
     * rectangle.
     */
    public boolean isApproxEqual(double l, double t, double r, double b) {
        double accuracy = 0.001f;
        //noinspection RedundantIfStatement
        if (!(Math.abs(l - left) <= accuracy)
                || !(Math.abs(t - top) <= accuracy)
                || !(Math.abs(r - right) <= accuracy)
                || !(Math.abs(b - bottom) <= accuracy)) {
            return false;
        }

        return true;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getRight() {
        return right;
    }

    public final double getWidth() {
        return right - left;
    }

    public double getBottom() {
        return bottom;
    }

    public final double getHeight() {
        return bottom - top;
    }

    public final double getCenterX() {
        return (left + right) / 2;
    }

    public final double getCenterY() {
        return (top + bottom) / 2;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param compare the object with which to compare
     * @return <code>true</code> if this object is the same as the obj
     * argument; <code>false</code> otherwise
     */
    @SuppressWarnings({"SimplifiableIfStatement", "EqualsBetweenInconvertibleTypes"})
    @Override
    public boolean equals(Object compare) {
        if (this == compare) {
            return true;
        }
        if (compare == null || RelativeRect.class != compare.getClass()) {
            return false;
        }
        RelativeRect relativeRect = (RelativeRect) compare;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This keeps
        // equals consistent with the doubleToLongBits values used in hashCode. Origin, scale and
        // aspect ratio are ignored.
        if (Double.compare(relativeRect.left, left) != 0) {
            return false;
        }
        if (Double.compare(relativeRect.top, top) != 0) {
            return false;
        }
        if (Double.compare(relativeRect.right, right) != 0) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (Double.compare(relativeRect.bottom, bottom) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        long temp;
        // Each edge's 64-bit pattern is folded to 32 bits by XOR of its halves, then the four are
        // combined with the usual multiplier of 31.
        temp = Double.doubleToLongBits(left);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    /**
     * Flip this relative rect vertical
     */
    public void flipVertical() {
        // Mirrors both edges about 0.5 and swaps them so top stays above bottom: top 0.2 and
        // bottom 0.5 become top 0.5 and bottom 0.8.
        double tmpTop = reflect(top, 0.5);
        top = reflect(bottom, 0.5);
        bottom = tmpTop;
    }

    public FloatRect toFloatRect(FloatRect floatRect, Rect base) {
        // Fills the caller's FloatRect and returns that same object. A null base, or one with zero
        // width or height, leaves the previous base in effect.
        setBaseFrom(base);
        floatRect.set(
                toAbsoluteX(left),
                toAbsoluteY(top),
                toAbsoluteX(right),
                toAbsoluteY(bottom)
        );
        return floatRect;
    }

    public FloatRect toFloatRect(int left, int top, int right, int bottom) {
        // The integer bounds become the base directly, with origin (left, top) and scale (width,
        // height). The result comes from FloatRect.obtain, not from a caller-supplied object.
        setBase(left, top, right - left, bottom - top);
        return FloatRect.obtain(
                toAbsoluteX(this.left),
                toAbsoluteY(this.top),
                toAbsoluteX(this.right),
                toAbsoluteY(this.bottom)
        );
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setRelativeTo(Rect base, float left, float top, float right, float bottom) {
        // Inverse of toFloatRect: the base is stored first, so the four absolute values are
        // divided by the new scale.
        setBaseFrom(base);

        this.left = toRelativeX(left);
        this.top = toRelativeY(top);
        this.right = toRelativeX(right);
        this.bottom = toRelativeY(bottom);
    }

    public void setRelativeTo(Rect base, RectF rect) {
        setRelativeTo(base, rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setRelativeTo(RectF base, float left, float top, float right, float bottom) {
        setBaseFrom(base);

        this.left = toRelativeX(left);
        this.top = toRelativeY(top);
        this.right = toRelativeX(right);
        this.bottom = toRelativeY(bottom);
    }

    public void setRelativeTo(RectF base, RectF rect) {
        setRelativeTo(base, rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public String toString() {
        return "RelativeRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected void setBase(double originX, double originY, double scaleX, double scaleY) {
        // Applied only when both scales are positive; otherwise the previous base stays unchanged.
        // The aspect ratio is the width-to-height scale ratio, for example 200 / 100 = 2.
        if (scaleX > 0 && scaleY > 0) {
            this.originX = originX;
            this.originY = originY;
            this.scaleX = scaleX == 0 ? 1 : scaleX;
            this.scaleY = scaleY == 0 ? 1 : scaleY;
            aspectRatio = scaleX / scaleY;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each double is boxed and written as a Serializable. The Parcel constructor reads these
        // in exactly this order, so both must change together.
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);
        dest.writeSerializable(originX);
        dest.writeSerializable(originY);
        dest.writeSerializable(scaleX);
        dest.writeSerializable(scaleY);
        dest.writeSerializable(aspectRatio);
    }

    protected RelativeRect(Parcel in) {
        // Each value is unboxed from the Serializable read back; the order mirrors writeToParcel.
        left = (double) in.readSerializable();
        top = (double) in.readSerializable();
        right = (double) in.readSerializable();
        bottom = (double) in.readSerializable();
        originX = (double) in.readSerializable();
        originY = (double) in.readSerializable();
        scaleX = (double) in.readSerializable();
        scaleY = (double) in.readSerializable();
        aspectRatio = (double) in.readSerializable();
    }

    protected void setBaseFrom(Rect base) {
        // An integer Rect with zero or negative width or height is ignored, so division by a zero
        // scale cannot happen here.
        if (base != null && base.width() > 0 && base.height() > 0) {
            originX = base.left;
            originY = base.top;
            scaleX = base.width() == 0 ? 1 : base.width();
            scaleY = base.height() == 0 ? 1 : base.height();
            aspectRatio = base.height() == 0 ? 1 : (double) base.width() / base.height();
        }
    }

    protected void setBaseFrom(RectF base) {
        // Unlike the Rect overload, a zero-size RectF is accepted: a zero width or height becomes
        // a scale of 1, and a zero height gives an aspect ratio of 1.
        if (base != null) {
            originX = base.left;
            originY = base.top;
            scaleX = base.width() == 0 ? 1 : base.width();
            scaleY = base.height() == 0 ? 1 : base.height();
            aspectRatio = base.height() == 0 ? 1 : (double) base.width() / base.height();
        }
    }

    private double reflect(double v, double center) {
        // Reflection about center: with center 0.5, a value of 0.2 maps to 0.8.
        return 2 * center - v;
    }

    public static final Creator<RelativeRect> CREATOR = new Creator<RelativeRect>() {
        @Override
        public RelativeRect createFromParcel(Parcel in) {
            return new RelativeRect(in);
        }

        @Override
        public RelativeRect[] newArray(int size) {
            return new RelativeRect[size];
        }
    };
}
