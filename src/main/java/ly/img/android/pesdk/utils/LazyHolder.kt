package ly.img.android.pesdk.utils

/**
 * A value made by its factory on the first [get], unless [set] gave one before. Thread safe.
 */
class LazyHolder<T> internal constructor(private val factory: () -> T) {
  private var hasValue = false
  private var value: T? = null

  /** True once the value was made or set. */
  val isInitialized: Boolean
    @Synchronized get() = hasValue

  @Synchronized fun get(): T {
    if (!hasValue) set(factory())
    @Suppress("UNCHECKED_CAST")
    return value as T
  }

  @Synchronized fun set(value: T) {
    this.value = value
    hasValue = true
  }
}

object LazyFactory {
  @JvmStatic fun <T> create(factory: () -> T) = LazyHolder(factory)
}
