package items

import android.os.Parcel
import android.os.Parcelable
import resources.R

/**
 * An empty place in an option list, between groups of options or where an option is left out.
 * SeparatorItem, SpacerItem and DividerItem name it too; the size that they give is not read.
 */
class SpaceItem : OptionEntity {
    @JvmOverloads constructor(@Suppress("UNUSED_PARAMETER") size: Int = 0) : super(-1, 0, null) {
        isEnabled = false
    }

    private constructor(parcel: Parcel) : super(parcel)

    override fun getLayoutRes() = R.layout.imgly_list_item_space

    companion object {
        /** Replaces the content of [list] by the options of [groups], in order (nulls left out), a space item between each two groups. */
        fun insertSpaces(list: MutableList<in OptionEntity>, groups: List<List<OptionEntity?>>) {
            list.clear()
            groups.forEachIndexed { index, group ->
                if (index > 0) list.add(SpaceItem())
                list.addAll(group.filterNotNull())
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SpaceItem> {
            override fun createFromParcel(parcel: Parcel) = SpaceItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
        }
    }
}
