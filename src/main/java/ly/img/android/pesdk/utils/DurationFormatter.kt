package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object DurationFormatter {
  /**
   * m:ss, or h:mm:ss from one hour on, with the part of a second as it is: 2 s gives "0:02",
   * 3725 s "1:02:05", 0.5 s "0:00.5".
   */
  @JvmStatic fun format(duration: Long, unit: TimeUnit): String {
    val seconds = unit.toSeconds(duration)
    val hours = seconds / 3600
    val fraction = String.format(Locale.ROOT, ".%03d", unit.toMillis(duration) % 1000).trimEnd('0').removeSuffix(".")
    return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d%s", hours, seconds / 60 % 60, seconds % 60, fraction)
    else String.format(Locale.ROOT, "%d:%02d%s", seconds / 60, seconds % 60, fraction)
  }
}
