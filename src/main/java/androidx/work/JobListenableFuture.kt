package androidx.work

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class JobListenableFuture<R> internal constructor(private val job: Job, private val underlying: SettableFuture<R> = SettableFuture.create()) : ListenableFuture<R> by underlying {
	init {
		// Cancellation cancels the future and failures set its exception. A normal finish requires
		// complete to have set a result already.
		job.invokeOnCompletion {
			when (it) {
				null -> require(underlying.isDone)
				is CancellationException -> underlying.cancel(true)
				else -> underlying.setException(it.cause ?: it)
			}
		}
	}

	fun complete(result: R) {
		underlying.set(result)
	}
}
