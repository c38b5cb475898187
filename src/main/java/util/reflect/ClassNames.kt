/*
 * Caches the canonical names of two component classes when the object is first used, and exposes
 * them through read-only properties.
 */
package util.reflect

import components.PrimaryComponent
import components.SecondaryComponent

/**
 * Holds the canonical names of two component classes.
 */
object ClassNames {
  /**
   * The cast throws if canonicalName is null, which Java returns for local or anonymous classes.
   */
  private val firstClassName = PrimaryComponent::class.java.canonicalName as String
  private val secondClassName = SecondaryComponent::class.java.canonicalName as String

  val primaryComponentName
    get() = firstClassName
  val secondaryComponentName
    get() = secondClassName
}
