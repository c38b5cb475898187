package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/**
 * Converts durations between time units; like [TimeUnit.convert], a conversion to a coarser unit
 * truncates (1999 µs gives 1 ms).
 */
object TimeConverter {
  @JvmStatic fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)

  @JvmStatic fun convertInt(value: Int, from: TimeUnit, to: TimeUnit): Long = to.convert(value.toLong(), from)
}
