package ly.img.android.pesdk.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import ly.img.android.AppContext

object BitmapUtils {
  /** The entry name of an app resource, e.g. "my_song" for R.raw.my_song. */
  @JvmStatic fun getResourceName(resId: Int): String = AppContext.getAppResources().getResourceEntryName(resId)

  /** Width and height of a bitmap resource, read from its header without decoding it. */
  @JvmStatic fun getBitmapSize(resources: Resources, resId: Int): IntArray {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeResource(resources, resId, options)
    return intArrayOf(options.outWidth, options.outHeight)
  }
}

/**
 * Draws a drawable resource, bitmap or vector, into a bitmap of its intrinsic size (1 pixel for a
 * side that has none).
 */
fun Resources.drawableToBitmap(resId: Int): Bitmap {
  val drawable = getDrawable(resId, null)
  val bitmap = Bitmap.createBitmap(
    drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
  )
  val canvas = Canvas(bitmap)
  drawable.setBounds(0, 0, canvas.width, canvas.height)
  drawable.draw(canvas)
  return bitmap
}
