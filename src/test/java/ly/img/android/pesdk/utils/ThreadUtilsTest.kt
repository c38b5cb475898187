/*
 * Checks ThreadUtils' worker thread and its posting to the main thread under Robolectric. The
 * first test queues a failing task and two recording tasks, then waits for both through a latch
 * while idling the main looper. It then posts a runnable to the main thread. The second test
 * starts and releases the worker and watches for its thread by name.
 */
package ly.img.android.pesdk.utils

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {
  @Test
  fun workerRunsTasksInOrderOffTheMainThreadPastAFailingOneAndPostsBackToIt() {
    val order = mutableListOf<String>()
    // Counts down once for each of the two recording tasks; the failing task never touches it.
    val done = CountDownLatch(2)
    var readOnMain: Boolean? = null
    fun task(name: String) = object : ThreadUtils.WorkerRunnable(name) {
      override fun run() {
        assertFalse(ThreadUtils.isMainThread())
        synchronized(order) { order += name }
        // Blocks the worker until the main looper runs the block, which is why the wait loop below
        // idles that looper.
        if (name == "second") readOnMain = ThreadUtils.runOnMainThreadSync { ThreadUtils.isMainThread() }
        done.countDown()
      }
    }
    // A task that fails does not stop the ones after it.
    object : ThreadUtils.WorkerRunnable("failing") {
      override fun run() = throw IllegalStateException("the task fails")
    }.execute()
    task("first").execute()
    ThreadUtils.getWorker().addTask(task("second"))
    // The second task waits for the main looper, which Robolectric runs only when idled.
    for (wait in 0 until 500) if (done.await(10, TimeUnit.MILLISECONDS)) break else shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("first", "second"), order)
    assertEquals(true, readOnMain)

    var posted = false
    object : ThreadUtils.ThreadUtilsRunnable() {
      override fun run() {
        posted = ThreadUtils.isMainThread()
      }
    }.post()
    // post() only queues the runnable, which runs when the main looper is idled.
    assertFalse(posted)
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(posted)
  }

  @Test
  fun theWorkerThreadEndsAtTheLastReleaseWithoutWaitingForATask() {
    fun workerAlive() = Thread.getAllStackTraces().keys.any { it.name == "ThreadUtils worker" && it.isAlive }
    ThreadUtils.prepare()
    assertTrue(workerAlive())
    ThreadUtils.release()
    // Polls up to 100 times, 20 ms apart, about 2 s in all, for the thread to end.
    for (wait in 0 until 100) if (workerAlive()) Thread.sleep(20) else break
    assertFalse(workerAlive())
  }
}
