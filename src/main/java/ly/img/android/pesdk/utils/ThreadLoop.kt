package ly.img.android.pesdk.utils

/**
 * The handle that a [LoopThread] hands to its loop: the run flag and a wait for a wake-up.
 */
open class ThreadLoop {
  /** The loop runs while this is true; the loop may clear it to end itself. */
  @Volatile var isRunning = true

  /** True while the loop waits in [waitForWakeUp]. */
  @Volatile var isWaiting = false
    private set

  val lock = Object()

  /**
   * Waits until [wakeUp], a stop, or [timeoutMs] pass. The timeout bounds the wait because a loop
   * may wait while holding a lock that its waker needs.
   */
  fun waitForWakeUp(timeoutMs: Long = 10) = synchronized(lock) {
    if (isRunning) {
      isWaiting = true
      try {
        lock.wait(timeoutMs)
      } catch (e: InterruptedException) {
      }
      isWaiting = false
    }
  }

  fun wakeUp() = synchronized(lock) {
    isWaiting = false
    lock.notifyAll()
  }
}
