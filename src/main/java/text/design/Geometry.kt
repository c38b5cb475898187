package text.design

/**
 * Utility class for geometry calculations
 */
class Geometry {
  companion object {
      /**
       * Splits [frameSize] by the weights margin * aspect and scaleX * scaleY.
       * @return an array with [ rectWidth, rectHeight, rectWidth, frameSize - rectHeight ]
       */
      fun computeOffsetsTopLeft(frameSize: Float, aspect: Float, scaleX: Float, scaleY: Float, margin: Float): FloatArray {
        // For frameSize 10, aspect 2, scaleX 1, scaleY 1 and margin 1, the denominator is 3 and
        // the result is about [6.67, 3.33, 6.67, 6.67].
        val denominator = margin * aspect + scaleX * scaleY
        val rectWidth = aspect * scaleY * frameSize / denominator
        val rectHeight = scaleX * scaleY * frameSize / denominator
        return floatArrayOf(rectWidth, rectHeight, rectWidth, frameSize - rectHeight)
      }

      /**
       * Splits [frameSize] by the weights scaleY * scaleX and aspect * margin.
       * @return an array with [ rectWidth, rectHeight, frameSize - rectWidth, rectHeight ]
       */
      fun computeOffsetsBottomRight(frameSize: Float, aspect: Float, scaleX: Float, scaleY: Float, margin: Float): FloatArray {
        val denominator = scaleY * scaleX + aspect * margin
        // Unlike the top-left variant, height uses margin where that one uses scaleY.
        val rectWidth = aspect * margin * frameSize / denominator
        val rectHeight = scaleX * margin * frameSize / denominator
        return floatArrayOf(rectWidth, rectHeight, frameSize - rectWidth, rectHeight)
      }
  }
}
