/*
 * Checks that FilteredList follows changes to its DataSourceArrayList source, and that
 * IdentifiedList forgets an alias item's ids when the item is removed.
 */
package ui.collection

import ly.img.android.pesdk.utils.DataSourceArrayList
import model.AliasIdItem
import model.IdItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FilteredListTest {
  @Test
  fun followsAddsChangesAndRangeRemovalsOfItsSource() {
    val source = DataSourceArrayList(listOf(1, 2, 3, 4))
    val even = FilteredList<Int>()
    even.setSource(source)
    even.setFilter(object : FilteredList.Predicate<Int> {
      override fun test(item: Int) = item % 2 == 0
    })
    assertEquals(listOf(2, 4), even)

    source.add(1, 6)
    source.addAll(listOf(8, 9))
    // The source is now 1, 6, 2, 3, 4, 8, 9, and the even numbers keep source order.
    assertEquals(listOf(6, 2, 4, 8), even)

    source[0] = 10
    source.subList(1, 4).clear()
    // The source becomes 10, 6, 2, 3, 4, 8, 9, then clearing the range removes 6, 2 and 3, leaving
    // 10, 4, 8, 9.
    assertEquals(listOf(10, 4, 8), even)

    source.removeAt(0)
    // Removing 10 leaves 4, 8, 9 in the source.
    assertEquals(listOf(4, 8), even)
  }

  @Test
  fun aRemovedAliasItemIsNoLongerFoundUnderItsAliases() {
    val item = object : AliasIdItem {
      override fun getId() = "a"
      override fun getAliasIds() = setOf("a", "b")
    }
    val list = IdentifiedList<IdItem>().apply { add(item) }
    list.remove(item)
    // b is only an alias and not the id, yet it too is gone after the removal.
    assertNull(list.findById("b"))
  }
}
