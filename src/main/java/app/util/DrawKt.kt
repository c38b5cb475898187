package app.util

import android.graphics.Paint

/** Sets the paint's alpha, 0..255. */
fun applyAlpha(paint: Paint, alpha: Int) {
  paint.alpha = alpha
}
