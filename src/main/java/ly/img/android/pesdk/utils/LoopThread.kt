package ly.img.android.pesdk.utils

/**
 * A thread that runs [loop] once with its [ThreadLoop]; the loop repeats its work while
 * [ThreadLoop.isRunning].
 */
class LoopThread(name: String, private val loop: (ThreadLoop) -> Unit) : Thread(name) {
  private val threadLoop = ThreadLoop()

  override fun run() = loop(threadLoop)

  fun wakeUp() = threadLoop.wakeUp()

  /**
   * Waits for the loop to end. With [force] the run flag is cleared first; without it the loop
   * ends by itself, e.g. after draining its work.
   */
  fun stop(force: Boolean = true) {
    if (force) threadLoop.isRunning = false
    threadLoop.wakeUp()
    if (currentThread() !== this && isAlive) join()
  }
}
