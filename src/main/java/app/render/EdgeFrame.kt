/*
 * Builds a resizable frame from four corner brackets and four connecting lines. updateSize places
 * the corners at the frame's corners and then lays each line between the world bounds of two
 * neighbouring corners, leaving an inset gap at both ends. The corners must be positioned first
 * because the lines read their bounds. The base size is just large enough for two brackets and
 * their insets, and the reported scaled size adds padding on every side.
 */
package app.render

open class EdgeFrame : ElementGroup() {

    companion object Companion {
        private const val padding = 8f
        private const val inset = 5f
        val lineWidth = 2f

        private val topLeftIndex = nextId()
        private val topRightIndex = nextId()
        private val bottomLeftIndex = nextId()
        private val bottomRightIndex = nextId()
    }

    private val topLeft = CornerHandle(CornerHandle.Corner.TOP_LEFT).apply {
        setIndex(topLeftIndex)
    }.addTo(getChildren())

    private val topRight = CornerHandle(CornerHandle.Corner.TOP_RIGHT).apply {
        setIndex(topRightIndex)
    }.addTo(getChildren())

    private val bottomLeft = CornerHandle(CornerHandle.Corner.BOTTOM_LEFT).apply {
        setIndex(bottomLeftIndex)
    }.addTo(getChildren())

    private val bottomRight = CornerHandle(CornerHandle.Corner.BOTTOM_RIGHT).apply {
        setIndex(bottomRightIndex)
    }.addTo(getChildren())

    /**
     * Room that subclasses keep around the frame for their extra handles.
     */
    protected var margin = 0f

    /**
     * Index 0 is the top edge, 1 the bottom, 2 the left and 3 the right, as laid out in
     * updateSize.
     */
    private val lines = List(4) {
        LineHandle(width = lineWidth)
    }.addAllTo(getChildren())

    init {
        // With 14 dp corners and a 5 dp inset this is 38 dp, e.g. 76 px at density 2.
        setBaseWidth((CornerHandle.cornerWidth * 2f + inset * 2f) * getDensity())
        setBaseHeight((CornerHandle.cornerHeight * 2f + inset * 2f) * getDensity())
        getSizeFactors()[0] = 0.5f
        getSizeFactors()[1] = 0.5f
    }

    override fun updateSize(width: Float, height: Float) {
        // topLeft is never moved here and stays at its initial position, which acts as the frame's
        // origin.
        topRight.setPosition(width, 0f)

        bottomRight.setPosition(width, height)

        bottomLeft.setPosition(0f, height)

        val lineAlignment = LineHandle.Alignment.TOP

        run {
            val line = lines[0]
            // World bounds come from a pool and are recycled right after use.
            val p1 = topLeft.getWorldBounds()
            val p2 = topRight.getWorldBounds()

            line.layoutLine(p1.right + inset * getDensity(), p1.top, p2.left - inset * getDensity(), p2.top, lineAlignment)

            p1.recycle()
            p2.recycle()
        }
        run {
            val line = lines[1]
            val p1 = bottomLeft.getWorldBounds()
            val p2 = bottomRight.getWorldBounds()

            line.layoutLine(p1.right + inset * getDensity(), p1.bottom, p2.left - inset * getDensity(), p2.bottom, lineAlignment)

            p1.recycle()
            p2.recycle()
        }
        run {
            val line = lines[2]
            val p1 = topLeft.getWorldBounds()
            val p2 = bottomLeft.getWorldBounds()

            line.layoutLine(p1.left, p1.bottom + inset * getDensity(), p2.left, p2.top - inset * getDensity(), lineAlignment)

            p1.recycle()
            p2.recycle()
        }
        run {
            val line = lines[3]
            val p1 = topRight.getWorldBounds()
            val p2 = bottomRight.getWorldBounds()

            // The right line is laid from the bottom corner up to the top one.
            line.layoutLine(p2.right, p2.top - inset * getDensity(), p1.right, p1.bottom + inset * getDensity(), lineAlignment)

            p1.recycle()
            p2.recycle()
        }
    }

    override fun computeScaledHeight(): Float {
        return super.computeScaledHeight() + padding * getDensity() * 2f
    }

    override fun computeScaledWidth(): Float {
        return super.computeScaledWidth() + padding * getDensity() * 2f
    }
}
