package ly.img.android.pesdk.utils

/**
 * Keeps one value and hands the one it replaces, or clears, to [release].
 */
class ValueCache<T>(private val release: (T) -> Unit) {
  private var value: T? = null

  /**
   * Returns the held value while isValid accepts it, else releases it first, so that only one
   * value is open, and holds a new one from create.
   */
  @Synchronized fun getValueFor(isValid: (T?) -> Boolean, create: () -> T): T =
    value?.takeIf(isValid) ?: run {
      clear()
      create().also { value = it }
    }

  @Synchronized fun clear() {
    value?.let(release)
    value = null
  }
}
