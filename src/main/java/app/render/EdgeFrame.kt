package app.render

/**
 * Four corner handles joined by four lines. topLeft is never moved, so the frame's origin is the
 * top-left corner.
 */
open class EdgeFrame : ElementGroup() {

    companion object Companion {
        private const val padding = 8f
        private const val inset = 5f
        val lineWidth = 2f

        /**
         * Ids live in the companion, so every EdgeFrame instance reuses the same four corner
         * indices. They still tell the corners apart from each other.
         */
        private val topLeftColor = nextId()
        private val topRightColor = nextId()
        private val bottomLeftColor = nextId()
        private val bottomRightColor = nextId()
    }

    private val topLeft = CornerHandle(CornerHandle.Corner.TOP_LEFT).apply {
        setIndex(topLeftColor)
    }.addTo(children)

    private val topRight = CornerHandle(CornerHandle.Corner.TOP_RIGHT).apply {
        setIndex(topRightColor)
    }.addTo(children)

    private val bottomLeft = CornerHandle(CornerHandle.Corner.BOTTOM_LEFT).apply {
        setIndex(bottomLeftColor)
    }.addTo(children)

    private val bottomRight = CornerHandle(CornerHandle.Corner.BOTTOM_RIGHT).apply {
        setIndex(bottomRightColor)
    }.addTo(children)

    private val lines = List(4) {
        LineHandle(width = lineWidth)
    }.addAllTo(children)

    init {
        // Fits two corners plus an inset on each side. With corner 14, inset 5 and density 2, this
        // gives (28 + 10) * 2 = 76.
        baseWidth = (CornerHandle.cornerWidth * 2f + inset * 2f) * density
        baseHeight = (CornerHandle.cornerHeight * 2f + inset * 2f) * density
        sizeFactors[0] = 0.5f
        sizeFactors[1] = 0.5f
    }

    /**
     * Corners must be positioned before the lines, because each line reads its corners'
     * worldBounds.
     */
    override fun updateSize(width: Float, height: Float) {
        topRight.x = width
        topRight.y = 0f

        bottomRight.x = width
        bottomRight.y = height

        bottomLeft.x = 0f
        bottomLeft.y = height

        val lineAlignment = LineHandle.Alignment.TOP

        // Each line spans the gap between two corners, shortened by the inset at both ends. Every
        // worldBounds rect is pooled and recycled after use.
        run {
            val line = lines[0]
            val p1 = topLeft.worldBounds
            val p2 = topRight.worldBounds

            line.layoutLine(p1.right + inset * density, p1.top, p2.left - inset * density, p2.top, lineAlignment)

            p1.recycle()
            p2.recycle()
        }
        run {
            val line = lines[1]
            val p1 = bottomLeft.worldBounds
            val p2 = bottomRight.worldBounds

            line.layoutLine(p1.right + inset * density, p1.bottom, p2.left - inset * density, p2.bottom, lineAlignment)

            p1.recycle()
            p2.recycle()
        }
        run {
            val line = lines[2]
            val p1 = topLeft.worldBounds
            val p2 = bottomLeft.worldBounds

            line.layoutLine(p1.left, p1.bottom + inset * density, p2.left, p2.top - inset * density, lineAlignment)

            p1.recycle()
            p2.recycle()
        }
        run {
            val line = lines[3]
            val p1 = topRight.worldBounds
            val p2 = bottomRight.worldBounds

            // This line is laid out from the bottom corner up to the top one, the opposite
            // direction to the left line.
            line.layoutLine(p2.right, p2.top - inset * density, p1.right, p1.bottom + inset * density, lineAlignment)

            p1.recycle()
            p2.recycle()
        }
    }

    /**
     * Padding is added on both sides. At density 2 that is 8 * 2 * 2 = 32.
     */
    override fun computeScaledHeight(): Float {
        return super.computeScaledHeight() + padding * density * 2f
    }

    override fun computeScaledWidth(): Float {
        return super.computeScaledWidth() + padding * density * 2f
    }
}
