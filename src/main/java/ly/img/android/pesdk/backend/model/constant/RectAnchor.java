/*
 * Anchors name the four corners and four edge midpoints of a rectangle. Each constant reads its
 * point from a FloatRect and links to related anchors, and CLOCKWISE_CORNERS lists the corners in
 * clockwise order for walking the outline.
 */
package ly.img.android.pesdk.backend.model.constant;

import geometry.FloatRect;

/**
 * This enum describes a corner or an edge middle of a rectangle and provides
 * access to their neighbours and opposition.
 */
public enum RectAnchor {

    /**
     * Corner anchor; its neighbours share either its top edge or its left edge.
     */
    TOP_LEFT {
        @Override
        public float getX(final FloatRect frame) {
            return frame.getLeft();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.getTop();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return TOP_RIGHT;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return BOTTOM_LEFT;
        }

        @Override
        public RectAnchor getOpposite() {
            return BOTTOM_RIGHT;
        }
    },
    /**
     * Edge midpoint: for left 10, top 20, right 110, bottom 70 the point is (60, 20).
     */
    TOP {
        @Override
        public float getX(final FloatRect frame) {
            return frame.centerX();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.getTop();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return RIGHT;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return LEFT;
        }

        @Override
        public RectAnchor getOpposite() {
            return BOTTOM;
        }
    },
    /**
     * Left edge midpoint: with the same rect the point is (10, 45).
     */
    LEFT {
        @Override
        public float getX(final FloatRect frame) {
            return frame.getLeft();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.centerY();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return BOTTOM;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return TOP;
        }

        @Override
        public RectAnchor getOpposite() {
            // LEFT and RIGHT name each other as opposite.
            return RIGHT;
        }
    },
    /**
     * Right edge midpoint: with the same rect the point is (110, 45).
     */
    RIGHT {
        @Override
        public float getX(final FloatRect frame) {
            return frame.getRight();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.centerY();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return BOTTOM;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return TOP;
        }

        @Override
        public RectAnchor getOpposite() {
            return LEFT;
        }
    },
    /**
     * Bottom edge midpoint: with the same rect the point is (60, 70).
     */
    BOTTOM {
        @Override
        public float getX(final FloatRect frame) {
            return frame.centerX();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.getBottom();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return RIGHT;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return LEFT;
        }

        @Override
        public RectAnchor getOpposite() {
            return TOP;
        }
    },
    /**
     * Corner anchor; its horizontal neighbour shares its top edge and its vertical neighbour
     * shares its right edge.
     */
    TOP_RIGHT {
        @Override
        public float getX(final FloatRect frame) {
            return frame.getRight();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.getTop();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return TOP_LEFT;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return BOTTOM_RIGHT;
        }

        @Override
        public RectAnchor getOpposite() {
            return BOTTOM_LEFT;
        }
    },
    /**
     * Corner anchor whose neighbours share its bottom or right edge, and whose opposite is
     * TOP_LEFT.
     */
    BOTTOM_RIGHT {
        @Override
        public float getX(final FloatRect frame) {
            return frame.getRight();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.getBottom();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return BOTTOM_LEFT;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return TOP_RIGHT;
        }

        @Override
        public RectAnchor getOpposite() {
            return TOP_LEFT;
        }
    },
    /**
     * Corner anchor whose neighbours share its bottom or left edge, and whose opposite is
     * TOP_RIGHT.
     */
    BOTTOM_LEFT {
        @Override
        public float getX(final FloatRect frame) {
            return frame.getLeft();
        }

        @Override
        public float getY(final FloatRect frame) {
            return frame.getBottom();
        }

        @Override
        public RectAnchor getHorizontalNeighbor() {
            return BOTTOM_RIGHT;
        }

        @Override
        public RectAnchor getVerticalNeighbor() {
            return TOP_LEFT;
        }

        @Override
        public RectAnchor getOpposite() {
            return TOP_RIGHT;
        }
    };

    /**
     * Order runs top-left, top-right, bottom-right, bottom-left, which is clockwise when y grows
     * downward; stepping by one index moves to the next corner.
     */
    public final static RectAnchor[] CLOCKWISE_CORNERS = new RectAnchor[]{
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT
    };

    public abstract float getX(FloatRect frame);

    public abstract float getY(FloatRect frame);

    /**
     * Returns a new two-element array {x, y} on each call, taken from the subclass getters.
     */
    public final float[] getPoint(FloatRect frame) {
        return new float[]{getX(frame), getY(frame)};
    }

    public abstract RectAnchor getHorizontalNeighbor();

    public abstract RectAnchor getVerticalNeighbor();

    public abstract RectAnchor getOpposite();
}
