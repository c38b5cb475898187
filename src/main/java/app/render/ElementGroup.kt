package app.render

import android.graphics.Canvas
import ly.img.android.pesdk.utils.TransformedVector

/**
 * Element group holds multiple handles and performs operations on all of them.
 */
abstract class ElementGroup : Handle() {
  /**
   * Drawn in list order, so later children paint over earlier ones.
   */
  private val children = ArrayList<Handle>()

  /**
   * Anchors the group at its centre instead of its top-left corner.
   */
  init {
    this.getSizeFactors()[0] = 0.5f
    this.getSizeFactors()[1] = 0.5f
  }

  /**
   * Position and transform changes reach here through invalidate, so the size is refreshed along
   * with them.
   */
  override fun onUpdate() {
    super.onUpdate()
    this.updateSize(this.computeScaledWidth(), this.computeScaledHeight())
  }

  override fun onDraw(canvas: Canvas) {
    for (child in this.children) {
      child.draw(canvas)
    }
  }

  override fun deselect() {
    super.deselect()
    for (child in this.children) {
      child.deselect()
    }
  }

  /**
   * Scale changes do not call invalidate, so the size is refreshed here explicitly.
   */
  override fun setScaleRatio(x: Float, y: Float) {
    super.setScaleRatio(x, y)
    this.updateSize(this.computeScaledWidth(), this.computeScaledHeight())
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    // The nearest child's distance; an empty group is never near.
    return this.children.minOfOrNull { it.getDistance(vectorPos) } ?: Float.MAX_VALUE
  }

  override fun isWithinTouchRadius(vectorPos: TransformedVector): Boolean {
    // An empty group is never touched.
    for (child in this.children) {
      if (child.isTouched(vectorPos)) {
        return true
      }
    }

    return false
  }

  /**
   * Returns the child handles.
   */
  fun getChildren() = this.children

  /**
   * Returns the nearest handle by a given screen position.
   */
  fun findChildAt(x: Float, y: Float): Handle? {
    val vectorPos = obtainVectorPos().apply { setDestinationPosition(x, y) }
    val nearestChild = this.findNearestChild(vectorPos)
    // The result is taken before recycling, so the vector is not used afterwards.
    vectorPos.recycle()

    return nearestChild
  }

  /**
   * Returns the nearest handle by a given vector position or null.
   */
  fun findNearestChild(vectorPos: TransformedVector): Handle? {
    val childrenIterator = this.children.iterator()

    // The first child is the starting candidate, and an empty group yields null.
    var nearestChild = if (childrenIterator.hasNext()) {
      childrenIterator.next()
    } else {
      null
    }

    if (nearestChild != null && childrenIterator.hasNext()) {
      var distance = nearestChild.getDistance(vectorPos)

      do {
        val child = childrenIterator.next()
        val childDistance = child.getDistance(vectorPos)

        // The strict comparison keeps the earlier child on ties. Float.compareTo ranks NaN above
        // every number, so a NaN distance never wins over a real one.
        if (distance.compareTo(childDistance) > 0) {
          nearestChild = child
          distance = childDistance
        }
      } while (childrenIterator.hasNext())
    }

    // The nearest child is returned only if the position also lies within its touch radius.
    return if (nearestChild?.isWithinTouchRadius(vectorPos) == true) nearestChild else null
  }

  /**
   * Returns the nearest handle by a given screen position or null.
   */
  fun findChildAt(screenPos: FloatArray) = this.findChildAt(screenPos[0], screenPos[1])

  /**
   * Updates the size of this group.
   */
  abstract protected fun updateSize(width: Float, height: Float)

  /**
   * Highlighting reaches every child.
   */
  override fun setHighlightColor(color: Int) {
    super.setHighlightColor(color)
    for (child in this.children) {
      child.setHighlightColor(color)
    }
  }

  /**
   * Adds the given element to the given collection and returns the added object.
   */
  fun <O, L : MutableCollection<in O>> O.addTo(list: L) = this.apply { list.add(this) }

  /**
   * Adds all elements of this collection to the given collection and returns this collection.
   */
  fun <O : Collection<C>, L : MutableCollection<C>, C> O.addAllTo(list: L) = this.apply { list.addAll(this) }

  companion object {
    /**
     * nextId returns the value before incrementing, so the first call gives 0 and the next gives
     * 1.
     */
    private var idCounter = 0

    /**
     * Obtains and increments the current id.
     */
    fun nextId() = idCounter.also { idCounter = it + 1 }
  }
}
