package ly.img.android.pesdk.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object DurationFormatter {
  /** Whole seconds as m:ss, or h:mm:ss from one hour on: 2 s gives "0:02", 3725 s "1:02:05". */
  @JvmStatic fun format(duration: Long, unit: TimeUnit): String {
    val seconds = unit.toSeconds(duration)
    val hours = seconds / 3600
    return if (hours > 0) String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
    else String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
  }
}
