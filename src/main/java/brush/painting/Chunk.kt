package brush.painting

import model.Brush

/**
 * One stroke of a [Painting]: its brush and its points, relative to the image (0 to 1 across and
 * down). It is finished when the touch that drew it ended.
 */
class Chunk(val brush: Brush) {
    val points = Points()

    @Volatile
    private var finished = false

    fun isFinished() = finished

    fun finish() {
        finished = true
    }

    /** The points of a stroke as x, y pairs; the UI thread adds them while the GL thread reads. */
    class Points {
        private var values = FloatArray(64)

        @Volatile
        var floatCount = 0
            private set

        val pointCount: Int
            get() = floatCount / 2

        @Synchronized
        fun add(point: FloatArray) {
            if (floatCount + 2 > values.size) values = values.copyOf(values.size * 2)
            values[floatCount] = point[0]
            values[floatCount + 1] = point[1]
            floatCount += 2
        }

        /** Point [index] written into [out]. */
        @Synchronized
        fun getPoint(index: Int, out: FloatArray): FloatArray {
            out[0] = values[index * 2]
            out[1] = values[index * 2 + 1]
            return out
        }

        fun getPoint(index: Int) = getPoint(index, FloatArray(2))
    }
}
