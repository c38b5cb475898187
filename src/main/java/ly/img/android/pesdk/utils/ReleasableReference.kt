package ly.img.android.pesdk.utils

/**
 * A value made on first use by [create] and handed to [release] when it is released. When
 * [needRenew] answers true for the current value, the next read releases it and makes a new one.
 */
class ReleasableReference<T>(
  private val needRenew: (T) -> Boolean = { false },
  private val release: (T) -> Unit = {},
  private val create: () -> T
) {
  private var current: T? = null

  /** True while a made value is held. */
  @Volatile var isCreated = false
    private set

  /** While false, [release] keeps the value. */
  @Volatile var isReleasable = true

  @Suppress("UNCHECKED_CAST")
  val value: T
    @Synchronized get() {
      if (isCreated && needRenew(current as T)) release()
      if (!isCreated) {
        current = create()
        isCreated = true
      }
      return current as T
    }

  /** The held value, without making one. */
  @Synchronized fun valueOrNull(): T? = current

  /**
   * Releases the held value through [releaser], the reference's own release by default.
   */
  @Suppress("UNCHECKED_CAST")
  @Synchronized fun release(releaser: (T) -> Unit = release) {
    if (isCreated && isReleasable) {
      val old = current as T
      current = null
      isCreated = false
      releaser(old)
    }
  }
}
