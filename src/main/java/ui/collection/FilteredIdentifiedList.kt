/*
 * Mirrors a source DataSourceArrayList, keeping only the items that pass an optional Predicate, in
 * source order, and, as an IdentifiedList, indexing each kept item by id. setSource registers this
 * object as the source's callback. From then on, adds, changes, removals and full data changes in
 * the source update this list, while moves are ignored. setSource does not fill the list, so
 * setFilter or refilter must run afterwards to pick up items already in the source. A null filter
 * lets every item through.
 */
package ui.collection

import ly.img.android.pesdk.utils.DataSourceArrayList
import model.IdItem

/**
 * Holds the items of a source list that pass the filter, in the order of the source list,
 * and follows the changes of the source list.
 */
class FilteredIdentifiedList<T : IdItem> : IdentifiedList<T>(), DataSourceArrayList.Callback {

    /**
     * Starts as an empty list, so callback removal in the first setSource call has a list to act
     * on.
     */
    private var source: DataSourceArrayList<T> = DataSourceArrayList()
    private var filter: Predicate<T>? = null

    /**
     * Places source[index] right after the nearest earlier source item that is already kept, or at
     * the front if there is none. Example: source [a,b,c,d], kept [a,d], index 2 inserts c. b is
     * not kept, a sits at 0, so c goes to 1, giving [a,c,d].
     */
    private fun insertItem(index: Int) {
        val item = source[index]
        var i = index - 1

        while(i >= 0) {
            val e = source[i]
            val indexOf = indexOf(e)

            if (indexOf > -1) {
                add(indexOf + 1, item)
                return
            }
            i--
        }
        add(0, item)
    }

    /**
     * Drops kept entries that the source no longer contains. An exception while checking an entry
     * is caught and the loop carries on.
     */
    private fun removeMissing() {
        val count = size
        var i = 0
        while (i < count) {
            try {
                if (!source.contains(get(i))) {
                    removeAt(i)
                    i--
                }
            } catch (e: Exception) {
            }
            i++
        }
    }

    override fun onItemRangeRemoved(data: List<*>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex..toIndex) {
            remove(source[i])
        }
    }

    override fun onItemRangeAdded(data: List<*>, fromIndex: Int, toIndex: Int) {
        for (i in fromIndex until toIndex) {
            onItemAdded(data, i)
        }
    }

    override fun onItemRangeMoved(
            data: List<*>,
            fromIndex: Int,
            toIndex: Int
    ) {
        // Moves are ignored.
    }

    override fun onItemChanged(data: List<*>, index: Int) {
        // Stale entries are dropped first, then the changed item is added or removed to match the
        // filter.
        removeMissing()
        val item = source[index]
        val contains = contains(item)
        val match = filter == null || filter!!.test(item)

        if (match && !contains) {
            insertItem(index)
        } else if (!match && contains) {
            remove(item)
        }
    }

    /**
     * Walks the source in order, so each insertItem finds earlier matches already placed. Entries
     * that left the source are removed at the end.
     */
    fun refilter() {
        val count = source.size
        for (i in 0 until count) {
            val item = source[i]
            val contains = contains(item)
            val match = filter == null || filter!!.test(item)

            if (match && !contains) {
                insertItem(i)
            } else if (!match && contains) {
                remove(item)
            }
        }
        removeMissing()
    }

    fun setFilter(filter: Predicate<T>?) {
        this.filter = filter
        refilter()
    }

    fun setSource(source: DataSourceArrayList<T>) {
        // The same instance is skipped, so its callback is not removed and added again.
        if (this.source !== source) {
            this.source.removeCallback(this)
            this.source = source
            source.addCallback(this)
        }
    }

    override fun onItemAdded(data: List<*>, index: Int) {
        val item = source[index]
        // Same rule as the other checks: no filter means the item matches.
        val match = filter?.test(item) ?: true
        if (match) {
            insertItem(index)
        } else {
            remove(item)
        }
    }

    override fun onItemMoved(
            data: List<*>,
            index: Int
    ) {
        // Moves are ignored.
    }

    override fun onItemRemoved(data: List<*>, index: Int) {
        remove(source[index])
    }

    override fun onDataChanged(data: List<*>) {
        refilter()
    }

    interface Predicate<in T> {
        fun test(item: T): Boolean
    }
}
