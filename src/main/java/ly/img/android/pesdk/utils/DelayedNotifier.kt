package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Calls its callback on the main thread once a delay has passed without a newer request, e.g. to
 * hide controls some time after the last touch.
 */
class DelayedNotifier<T>(val item: T?) {
  private val handler = Handler(Looper.getMainLooper())
  private var callback: () -> Unit = {}
  private val notify = Runnable { callback() }

  fun setCallback(callback: () -> Unit) = apply { this.callback = callback }

  /** Calls the callback after [delayMs]; a call still pending is dropped. */
  fun withDelay(delayMs: Long) {
    handler.removeCallbacks(notify)
    handler.postDelayed(notify, delayMs)
  }
}
