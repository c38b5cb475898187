package ly.img.android.pesdk.utils

import android.graphics.Matrix

/**
 * A growing list of points, stored as x, y pairs.
 */
class PointList {
  /** The points' x, y values, for the first [pointCount] points. */
  var coordinates = FloatArray(64)
    private set
  private var floatCount = 0

  /** Empties the list. */
  fun clear() {
    floatCount = 0
  }

  /** Adds the point in the first two values of [point]. */
  fun add(point: FloatArray) {
    if (floatCount + 2 > coordinates.size) coordinates = coordinates.copyOf(coordinates.size * 2)
    coordinates[floatCount++] = point[0]
    coordinates[floatCount++] = point[1]
  }

  /** Maps every point through [matrix]. */
  fun mapPoints(matrix: Matrix) = matrix.mapPoints(coordinates, 0, coordinates, 0, floatCount / 2)

  /** The number of points. */
  fun pointCount() = floatCount / 2
}
