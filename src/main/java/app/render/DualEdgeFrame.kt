/*
 * Adds two short vertical bars to the corner frame, centred on its left and right edges and
 * sharing one handle index; they are drawn in the corner color at twice the frame line width.
 */
package app.render

class DualEdgeFrame : EdgeFrame() {

    companion object Defaults {
        @JvmField
        val handleIndex = nextId()
        @JvmField
        var defaultSize = 28f
    }
    private val elements = List(2) {
        LineHandle(CornerHandle.color, EdgeFrame.lineWidth * 2f).apply {
            setScaleX(defaultSize * getDensity())
            setEnabled(true)
            setDrawEnabled(true)
            // the size factors belong to the frame itself, not to the line
            this@DualEdgeFrame.getSizeFactors()[0] = 0.5f
            this@DualEdgeFrame.getSizeFactors()[1] = 0.5f
            setRotation(90f)

        }
    }.addAllTo(getChildren())


    init {
        margin += defaultSize * getDensity()

        elements[0].setIndex(handleIndex)
        elements[1].setIndex(handleIndex)
    }

    override fun updateSize(width: Float, height: Float) {
        super.updateSize(width, height)
        val leftLine = elements[0]
        leftLine.setX(EdgeFrame.lineWidth / 2f)
        // After the 90 degree rotation the bar's length runs vertically, so this centres it: with
        // height 200 and a bar 56 long, y = 100 - 28 = 72.
        leftLine.setY(height / 2f - leftLine.computeScaleX() / 2f)

        val rightLine = elements[1]
        rightLine.setX(EdgeFrame.lineWidth / 2f + width)
        rightLine.setY(height / 2f - rightLine.computeScaleX() / 2f)
    }

}
