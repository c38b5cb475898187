package app.property

import kotlin.random.Random

/**
 * Told the current time by the layout that registered it.
 */
fun interface PropertyListener {
  fun onUpdate(time: Long)
}

object PropertyRegistry {
  /** Adds [property] to [listeners], so it hears their updates, and returns it. */
  @JvmStatic fun <T : PropertyListener> register(property: T, listeners: MutableSet<PropertyListener>): T =
    property.also { listeners.add(it) }
}

/**
 * A seeded random sequence. Each update restarts it with the time as seed, so a layout drawn
 * again for the same time makes the same choices; before the first update the seed is 0.
 */
open class PseudoRandom : PropertyListener {
  private var random = Random(0)

  override fun onUpdate(time: Long) {
    random = Random(time)
  }

  fun nextInt(bound: Int) = random.nextInt(bound)

  /** A value in [range], both ends included. */
  fun nextInt(range: IntRange) = random.nextInt(range.first, range.last + 1)

  fun nextBoolean() = random.nextBoolean()

  fun <T> nextElement(items: List<T>) = items[nextInt(items.size)]
}

/** Draws a value in the range that [range] gives at each draw. */
class RandomInRange(private val range: () -> IntRange) : PseudoRandom() {
  fun get() = nextInt(range())
}

/** Draws one of the items that [items] gives at each draw. */
class RandomItem<T>(private val items: () -> List<T>) : PseudoRandom() {
  fun get() = nextElement(items())

  fun next() = get()
}
