package ui.collection

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.utils.DataSourceArrayList
import model.AliasIdItem
import model.FolderItem
import model.IdItem

/**
 * Collection of [IdItem] that keeps an internal map from identifier to item, so that
 * [findById] does not need a linear search through the list.
 * Items implementing [AliasIdItem] are indexed under each of their identifiers.
 */
open class IdentifiedList<TYPE : IdItem> : DataSourceArrayList<TYPE> {

    /**
     * Keyed by getId(), or by every alias for AliasIdItem entries. The first item indexed under a
     * key keeps it, so later duplicates never replace it.
     */
    private val itemsById = HashMap<String?, TYPE?>()

    // A list built from a collection gets its items through ArrayList's copy, not through add.
    init {
        for (it in this) {
            indexItem(it)
        }
    }

    constructor(capacity: Int) : super(capacity)
    constructor() : super()
    constructor(c: Collection<TYPE>) : super(c)

    // ###################################################### Parcelable ######################################################
    @Suppress("UNCHECKED_CAST")
    protected constructor(`in`: Parcel) : super(`in`) {

        // Reads the map in the layout writeToParcel uses: list data from super, the entry count,
        // then per entry a key, a class and, only when the class is present, a value.
        val size = `in`.readInt()

        if (size > 0) {
            for (i in 0 until size) {
                val key = `in`.readString()
                // A null class marks a null value with no value written after it. Such entries are
                // skipped and not put back into the map.
                val valueClass = `in`.readSerializable() as Class<*>?

                if (valueClass != null) {
                    itemsById[key] = `in`.readValue(valueClass.classLoader) as TYPE?
                }
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The map goes after the list data, so this order must match the parcel constructor.
        dest.writeInt(itemsById.size)
        for ((key, value) in itemsById) {
            dest.writeString(key)
            if (value != null) {
                dest.writeSerializable(value.javaClass)
                dest.writeValue(value)
            } else {
                dest.writeSerializable(null)
            }
        }
    }

    /**
     * Empties the list and adds all of [list] while indexing the items for faster finding of entries.
     */
    override fun setAll(list: List<TYPE>) {
        super.setAll(list)
        // The index is rebuilt only from the items now in the list, so keys of dropped items do
        // not survive.
        itemsById.clear()
        for (it in this) {
            indexItem(it)
        }
    }

    /**
     * Inserts the specified element at the specified position in this list indexing the item for faster finding of entries.

     * @see MutableList.add
     */
    override fun add(index: Int, item: TYPE) {
        // Indexed before insertion. An existing key is kept, so findById still returns the item
        // that was indexed first under that id.
        indexItem(item)
        super.add(index, item)
    }

    /**
     * Adds the specified element to this list indexing the item for faster finding of entries.
     * <br></br>
     * * @see MutableCollection.add
     */
    override fun add(item: TYPE): Boolean {
        indexItem(item)
        return super.add(item)
    }

    /**
     * Adds all of the elements of the [elements] collection
     * to the end of this list.
     *
     * The elements are appended in the order they appear in the [elements] collection.
     * While indexing every item for faster finding of entries.
     * return `true` if the list has been changed as a result of the call.
     *
     */
    override fun addAll(elements: Collection<TYPE>): Boolean {
        val dataHasChanged = super.addAll(elements)

        for (it in elements) {
            indexItem(it)
        }

        return dataHasChanged
    }

    /**
     * Finds an entry by its [identifier]; if [recursive] is set, the item lists of folders are searched too.
     * @return Entry with associated [identifier] or null.
     */
    fun findById(
            identifier: String?,
            recursive: Boolean = false
    ): TYPE? {
        // The map lookup always runs first. Folders are scanned only on a miss and only when
        // recursive is set, and the first folder in list order that reports a match wins.
        return itemsById[identifier] ?: if (recursive) {
            for (it in this) {
                if (it is FolderItem) {
                    it.getItemList().findById(identifier)?.let {
                        @Suppress("UNCHECKED_CAST")
                        return it as TYPE
                    }
                }
            }
            null
        } else null
    }

    fun findLocalById(
            identifier: String?
    ): TYPE? = findById(identifier, false)

    /**
     * Empties the list.
     * @see MutableList.clear
     */
    override fun clear() {
        itemsById.clear()
        super.clear()
    }

    override fun contains(element: TYPE?): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: TYPE?): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: TYPE?): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: TYPE?): Boolean {
        // A null element throws here before the list is changed. Every key of the element, its
        // alias ids too, is dropped.
        itemsById.values.removeAll(setOf(element!!))
        return super.remove(element)
    }

    override fun set(index: Int, element: TYPE?): TYPE? {
        val replacedElement = super.set(index, element)
        // The replaced item's id is freed before the new element is indexed, so a new element with
        // the same id takes that key.
        itemsById.values.removeAll(setOf(replacedElement))
        indexItem(element)
        return replacedElement
    }

    /**
     * Removes all elements in the list that a contained in the [elements] collection.
     *
     * @return `true` if the list has been changed as a result of the call.
     * @see MutableCollection.removeAll
     */
    override fun removeAll(elements: Collection<TYPE?>): Boolean {
        val dataHasChanged = super.removeAll(elements)

        for (it in elements) {
            it?.let {
                itemsById.values.removeAll(setOf(it))
            }
        }

        return dataHasChanged
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {

        // Ids are collected before super.removeRange, because the items cannot be read after they
        // are removed. toIndex is exclusive.
        var i = fromIndex
        while (i < toIndex) {
            val replacedElement = get(i)
            itemsById.values.removeAll(setOf(replacedElement))
            i++
        }

        super.removeRange(fromIndex, toIndex)
    }

    override fun addAll(
        index: Int,
        elements: Collection<TYPE>
    ): Boolean {
        val dataHasChanged = super.addAll(index, elements)

        for (it in elements) {
            indexItem(it)
        }

        return dataHasChanged
    }

    private fun indexItem(item: TYPE?) {
        val asAlias = item as? AliasIdItem
        if (asAlias != null) {
            // Alias items are indexed only under their alias ids, not under getId().
            for (identifier in asAlias.getAliasIds()) {
                if (!itemsById.containsKey(identifier)) {
                    itemsById[identifier] = item
                }
            }
        } else {
            if (!itemsById.containsKey(item?.getId())) {
                itemsById[item?.getId()] = item
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdentifiedList<out IdItem>> = object :
            Parcelable.Creator<IdentifiedList<out IdItem>> {
            override fun createFromParcel(`in`: Parcel): IdentifiedList<out IdItem> {
                // Always builds a plain IdentifiedList<IdItem>, whichever subclass was written.
                return IdentifiedList<IdItem>(`in` = `in`)
            }

            override fun newArray(size: Int): Array<IdentifiedList<out IdItem>?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun <T : IdItem> readFromParcel(parcel: Parcel, classLoader: ClassLoader?): IdentifiedList<T> {
            val size = parcel.readInt()
            // The size prefix must be non-negative. Exactly size values follow, each added through
            // add() so it is indexed.
            if (size < 0) {
                throw RuntimeException("Is required to be not null")
            }
            val list = IdentifiedList<T>(size)
            for (i in size downTo 1) {
                @Suppress("UNCHECKED_CAST")
                val t = parcel.readValue(classLoader) as T
                list.add(t)
            }
            return list
        }
    }
}
