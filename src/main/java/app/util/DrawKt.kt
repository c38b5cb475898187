package app.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.pesdk.backend.decoder.ImageSource
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Sets the paint's alpha, 0..255. */
fun applyAlpha(paint: Paint, alpha: Int) {
  paint.alpha = alpha
}

/**
 * Draws [image] centred in [frame], keeping its aspect ratio: FIT shows it whole inside the
 * frame, CENTER fills the frame and clips what lies outside.
 */
fun draw(canvas: Canvas, image: ImageSource, frame: RectF, paint: Paint, scaleType: ScaleType) {
  val fit = scaleType == ScaleType.FIT
  val bitmap = image.getBitmap(frame.width().roundToInt(), frame.height().roundToInt(), fit) ?: return
  val widthScale = frame.width() / bitmap.width
  val heightScale = frame.height() / bitmap.height
  val scale = if (fit) min(widthScale, heightScale) else max(widthScale, heightScale)
  val halfWidth = bitmap.width * scale / 2
  val halfHeight = bitmap.height * scale / 2
  canvas.save()
  canvas.clipRect(frame)
  canvas.drawBitmap(bitmap, null, RectF(frame.centerX() - halfWidth, frame.centerY() - halfHeight, frame.centerX() + halfWidth, frame.centerY() + halfHeight), paint)
  canvas.restore()
}
