/*
 * Checks that a JobListenableFuture follows the Job it wraps through each of three endings:
 * completion with a value, cancellation, and failure.
 */
package androidx.work

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.ExecutionException

class JobFutureTest {
    @Test
    fun jobCompletesCancelsOrFailsTheFuture() {
        val done = Job()
        val result = JobListenableFuture<String>(done)
        assertFalse(result.isDone)
        // The value passed to complete is what get returns once the wrapped job has also
        // completed.
        result.complete("ok")
        done.complete()
        assertEquals("ok", result.get())

        val cancelled = Job()
        val future = JobListenableFuture<String>(cancelled)
        cancelled.cancel()
        assertTrue(future.isCancelled)

        val failed = CompletableDeferred<Unit>()
        val failing = JobListenableFuture<String>(failed)
        val error = IllegalStateException("broken")
        // The job's failure reaches get as an ExecutionException whose cause is the very same
        // error object.
        failed.completeExceptionally(error)
        val thrown = runCatching { failing.get() }.exceptionOrNull()
        assertTrue(thrown is ExecutionException)
        assertSame(error, thrown!!.cause)
    }
}
