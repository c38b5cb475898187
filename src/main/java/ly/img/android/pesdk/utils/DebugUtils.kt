package ly.img.android.pesdk.utils

import android.util.Log

/**
 * Stack traces and log lines for debugging.
 */
object DebugUtils {
  /** The calling thread's current stack trace. */
  @JvmStatic fun getStackTraceString(): String = Log.getStackTraceString(Throwable())

  /** The stack frame [depth] calls above the method that asks: 0 is that method itself. */
  @JvmStatic fun getCallerInfo(depth: Int): String =
    Thread.currentThread().stackTrace.getOrNull(2 + depth)?.toString() ?: "unknown"

  @JvmStatic fun log(tag: String, message: String) {
    Log.d(tag, message)
  }
}
