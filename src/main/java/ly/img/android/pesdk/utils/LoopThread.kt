package ly.img.android.pesdk.utils

/**
 * A thread that runs [loop] once with its [ThreadLoop]; the loop repeats its work while
 * [ThreadLoop.isRunning]. It wraps a Thread rather than being one, whose stop() may not be called.
 */
class LoopThread(name: String, loop: (ThreadLoop) -> Unit) {
  private val threadLoop = ThreadLoop()
  private val thread = Thread({ loop(threadLoop) }, name)

  fun start() = thread.start()

  fun wakeUp() = threadLoop.wakeUp()

  /**
   * Waits for the loop to end. With [force] the run flag is cleared first; without it the loop
   * ends by itself, e.g. after draining its work.
   */
  fun stop(force: Boolean = true) {
    if (force) threadLoop.isRunning = false
    threadLoop.wakeUp()
    if (Thread.currentThread() !== thread && thread.isAlive) thread.join()
  }
}
