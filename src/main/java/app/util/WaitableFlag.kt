/*
 * A boolean guarded by its own monitor: a change wakes all waiters, and the await methods block
 * only while it is false.
 */
package app.util

class WaitableFlag(var value: Boolean) {
	private val lock = this as Object

	fun setValueAndNotify(newValue: Boolean) = synchronized(lock) {
		if (value != newValue)
		{
			value = newValue
			lock.notifyAll()
		}
	}

	fun await() = synchronized(lock) {

		if (!value)
		{
			lock.wait()
		}
	}

	fun awaitTimeout(timeout: Long) = synchronized(lock) {

		if (!value)
		{
			lock.wait(timeout)
		}
	}
}
