/*
 * Keeps, in source order, the items of a source DataSourceArrayList that pass an optional
 * Predicate, and updates itself through the source's callbacks. setSource only moves the callback
 * registration from the old source to the new one. Filling the list from items already present
 * needs setFilter or refilter. Change, add and remove notifications re-test single items,
 * data-changed notifications re-run the whole filter, and moves change nothing. Unlike the
 * identified variant, it keeps no id index.
 */
package ui.collection

import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Holds the items of a source list that pass the filter, in the order of the source list,
 * and follows the changes of the source list.
 */
class FilteredList<T> : DataSourceArrayList<T>(), DataSourceArrayList.Callback {

    private var source: DataSourceArrayList<T> = DataSourceArrayList()
    private var filter: Predicate<T>? = null

    /**
     * Keeps source order by inserting after the closest preceding source item present here.
     * Example: source [x,y,z], kept [z], index 1 finds no earlier kept item and inserts y at 0,
     * giving [y,z].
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
     * An entry whose check throws is left in place, and the loop moves to the next index.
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

    override fun onItemChanged(data: List<*>, index: Int) {
        // Removes entries gone from the source before testing the changed item, so the kept list
        // reflects the current source.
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
     * A null filter matches all items, so with no filter the whole source is copied in order.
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
        // Re-setting the same instance does nothing, so no callback is removed and added again.
        if (this.source !== source) {
            this.source.removeCallback(this)
            this.source = source
            source.addCallback(this)
        }
    }

    override fun onItemAdded(data: List<*>, index: Int) {
        val item = source[index]
        // A non-matching new item is passed to remove, which leaves the list unchanged when the
        // item is not present.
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

    override fun onItemRangeMoved(
            data: List<*>,
            fromIndex: Int,
            toIndex: Int
    ) {
        // Moves are ignored.
    }

    interface Predicate<in T> {
        fun test(item: T): Boolean
    }
}
