package timeline

/**
 * A span of time from [start] to [end], both in the caller's unit.
 */
data class TimeRange(val start: Long, val end: Long)

fun createTimeRange(start: Long, end: Long) = TimeRange(start, end)
