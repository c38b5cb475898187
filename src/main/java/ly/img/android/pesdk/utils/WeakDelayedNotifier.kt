package ly.img.android.pesdk.utils

import java.lang.ref.WeakReference

/**
 * Hands the last scheduled item to the callback once the delay has passed without a newer one,
 * unless the item was collected meanwhile: the notifier keeps it only weakly.
 */
class WeakDelayedNotifier<T> {
  fun interface Callback<T> {
    fun onItem(item: T)
  }

  private var item = WeakReference<T>(null)
  private var callback: Callback<T>? = null
  private val notifier = DelayedNotifier(null).setCallback { item.get()?.let { callback?.onItem(it) } }

  fun setCallback(callback: Callback<T>) = apply { this.callback = callback }

  fun scheduleDelayed(delayMs: Int, item: T) {
    this.item = WeakReference(item)
    notifier.withDelay(delayMs.toLong())
  }
}
