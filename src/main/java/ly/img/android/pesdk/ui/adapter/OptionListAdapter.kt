package ly.img.android.pesdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The adapter of the editor's option lists. Each item inflates its own layout and is bound by the
 * view holder class that it names; a click on an enabled item selects it and tells the click
 * listener.
 */
open class OptionListAdapter : RecyclerView.Adapter<OptionListAdapter.ViewHolder<AdapterItem, *>>() {

    fun interface OnItemClickListener<T> {
        fun onItemClick(entity: T)
    }

    /**
     * Binds an item's view; a click on that view is handed to the adapter by [dispatchOnItemClick].
     */
    abstract class ViewHolder<T : AdapterItem, D>(view: View) : RecyclerView.ViewHolder(view) {
        internal var adapter: OptionListAdapter? = null

        abstract fun bindData(data: T)

        abstract fun setSelectedState(selected: Boolean)

        protected fun dispatchOnItemClick() {
            adapter?.onItemClicked(bindingAdapterPosition)
        }

        /** The session of the editor that shows the row. */
        val stateHandler: StateHandler
            get() = StateHandler.getInstance(itemView.context)

        protected val uiDensity: Float
            get() = itemView.resources.displayMetrics.density

        /** Selects the row's item in its list. */
        protected fun dispatchSelection() {
            adapter?.run { setSelection(getItem(bindingAdapterPosition)) }
        }

        /** Binds the row's item again. */
        protected fun dispatchInvalidate() {
            adapter?.notifyItemChanged(bindingAdapterPosition)
        }

        /** Data of [item] that the row shows besides it (a thumbnail), or null; made when the item is bound. */
        open fun createAsyncData(item: T): D? = null

        open fun bindData(item: T, data: D & Any) {}

        internal fun bindAsyncData(item: T) {
            createAsyncData(item)?.let { bindData(item, it) }
        }
    }

    private var items: List<AdapterItem> = emptyList()
    private var selection: AdapterItem? = null
    private var onItemClickListener: OnItemClickListener<AdapterItem>? = null
    private var onItemSelectedListener: ((AdapterItem) -> Unit)? = null
    private val holderClasses = HashMap<Int, Class<out ViewHolder<*, *>>>()

    fun setList(list: List<AdapterItem>) {
        items = list
        notifyDataSetChanged()
    }

    /** Adds the items of [list] after those shown. */
    fun add(list: List<AdapterItem>) = setList(items + list)

    fun setOnItemClickListener(listener: OnItemClickListener<AdapterItem>?) {
        onItemClickListener = listener
    }

    /** [listener] hears each item that a click selects. */
    fun setOnItemSelectedListener(listener: (AdapterItem) -> Unit) {
        onItemSelectedListener = listener
    }

    val selectionIndex get() = selection?.let { indexOf(it) } ?: -1

    val count get() = itemCount

    fun getItem(index: Int) = items[index]

    /** Selects [item] alone; null clears the selection. */
    fun setSelection(item: AdapterItem?) {
        selection?.let {
            it.isSelected = false
            notifyItemChanged(indexOf(it))
        }
        selection = item
        item?.let {
            it.isSelected = true
            notifyItemChanged(indexOf(it))
        }
    }

    fun indexOf(item: AdapterItem) = items.indexOf(item)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].layoutRes.also {
        holderClasses[it] = items[position].viewHolderClass
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<AdapterItem, *> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return (holderClasses.getValue(viewType).getConstructor(View::class.java).newInstance(view) as ViewHolder<AdapterItem, *>).also {
            it.adapter = this
        }
    }

    override fun onBindViewHolder(holder: ViewHolder<AdapterItem, *>, position: Int) {
        val item = items[position]
        holder.bindData(item)
        holder.bindAsyncData(item)
        holder.setSelectedState(item.isSelected)
    }

    internal fun onItemClicked(position: Int) {
        val item = items.getOrNull(position) ?: return
        if (item.isEnabled) {
            setSelection(item)
            onItemSelectedListener?.invoke(item)
            onItemClickListener?.onItemClick(item)
        }
    }
}
