package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import kotlin.math.pow

/**
 * Colour matrices for the adjustments. Each value is neutral at 0 (opacity at 1) and acts on
 * channels in 0..255.
 */
object ColorMatrixUtils {
  /** Scales the colour channels by 2^exposure: 1 doubles them. */
  @JvmStatic fun exposureMatrix(exposure: Float) = 2f.pow(exposure).let { ColorMatrix().apply { setScale(it, it, it, 1f) } }

  /** -1 gives grey, 1 doubles the saturation. */
  @JvmStatic fun saturationMatrix(saturation: Float) = ColorMatrix().apply { setSaturation(1f + saturation) }

  /** Scales the colour channels around mid grey (128) by 1 + contrast. */
  @JvmStatic fun contrastMatrix(contrast: Float): ColorMatrix {
    val scale = 1f + contrast
    val offset = 128f * (1f - scale)
    return ColorMatrix(floatArrayOf(
      scale, 0f, 0f, 0f, offset,
      0f, scale, 0f, 0f, offset,
      0f, 0f, scale, 0f, offset,
      0f, 0f, 0f, 1f, 0f
    ))
  }

  /** Adds brightness × 255 to the colour channels. */
  @JvmStatic fun brightnessMatrix(brightness: Float): ColorMatrix {
    val offset = brightness * 255f
    return ColorMatrix(floatArrayOf(
      1f, 0f, 0f, 0f, offset,
      0f, 1f, 0f, 0f, offset,
      0f, 0f, 1f, 0f, offset,
      0f, 0f, 0f, 1f, 0f
    ))
  }

  /** Scales alpha by the opacity. */
  @JvmStatic fun opacityMatrix(opacity: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
}
