/*
 * Checks LoopThread's two ways to stop, and how ReleasableReference renews and releases its value.
 */
package ly.img.android.pesdk.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class LoopThreadTest {
  @Test
  fun stopWithoutForceWaitsForTheLoopToDrainAndStopForcesItToEnd() {
    var pending = 50
    var stopRequested = false
    var ended = 0
    // Like the encoders: the loop ends itself once a stop is requested and nothing is pending.
    val draining = LoopThread("drain") { loop ->
      while (loop.isRunning) {
        if (pending > 0) pending-- else if (stopRequested) loop.isRunning = false else loop.waitForWakeUp()
      }
      ended++
    }
    draining.start()
    stopRequested = true
    // stop(false) returns only after the loop has used up all 50 pending steps and left, which the
    // two asserts below check.
    draining.stop(false)
    assertEquals(0, pending)
    assertEquals(1, ended)

    val endless = LoopThread("endless") { loop ->
      while (loop.isRunning) loop.waitForWakeUp()
      ended++
    }
    endless.start()
    // The endless loop never ends by itself, so stop() with no argument must end it; ended
    // reaching 2 shows that it did.
    endless.stop()
    assertEquals(2, ended)
  }

  @Test
  fun referenceRenewsAValueThatNeedsItAndKeepsOneThatIsNotReleasable() {
    val released = mutableListOf<Int>()
    var next = 0
    var renew = false
    // The arguments are whether the value needs renewing, what releases an old value, and what
    // makes a new one (0, then 1).
    val reference = ReleasableReference({ renew }, { released += it }, { next++ })
    assertEquals(0, reference.value)
    renew = true
    assertEquals(1, reference.value)
    assertEquals(listOf(0), released)
    // While not releasable, the value 1 is kept although renew is still true, and nothing more is
    // released.
    reference.isReleasable = false
    assertEquals(1, reference.value)
    reference.isReleasable = true
    reference.release()
    assertEquals(listOf(0, 1), released)
  }
}
