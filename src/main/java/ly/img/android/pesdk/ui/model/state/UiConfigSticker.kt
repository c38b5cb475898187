/*
 * UiConfigSticker keeps the sticker panel settings as ImglySettings value properties: the list of
 * sticker categories, the option list, the quick option list and the sticker color list. The
 * category list is reachable only through the read-only stickerLists getter. setStickerLists
 * replaces its contents, and findStickerList looks entries up by id. addImageStickerToPersonal
 * rebuilds the personal category with the new sticker appended and writes it back at the old
 * category's position, or inserts a new category when none exists. The CREATOR rebuilds instances
 * from a Parcel through the matching constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import app.model.ColorValue

import items.ActionItem
import items.ColorItem
import items.IconOption
import items.ImageStickerItem
import items.NoColorItem
import items.OptionEntity
import items.ResourceToggleItem
import items.SeparatorItem
import items.SimpleOption
import items.StickerCategoryItem
import items.StickerItem
import items.ToggleItem
import items.ValueOption
import model.IdItem

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

import stickerresources.R

/**
 * This class contains all configurations for the stickers panel.
 */
open class UiConfigSticker : ImglySettings {

  // =============================================================================================
  // Sticker categories
  // =============================================================================================

  private val stickerListsValue: DataSourceIdItemList<IdItem> by ValueProperty(
      DataSourceIdItemList<IdItem>(), DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
      null, null, null, null, null
  )

  /**
   * Gets and manages existing sticker categories.
   */
  val stickerLists: DataSourceIdItemList<IdItem>
    get() = stickerListsValue

  /**
   * Set the available managed stickers to a specific value.
   *
   * @param stickerLists List of categories that contain stickers.
   *
   * @see stickerLists
   */
  fun setStickerLists(stickerLists: List<IdItem>) {
    // The list object itself stays the same and only its contents are replaced through setAll,
    // because the property is read-only.
    this.stickerLists.setAll(stickerLists)
  }

  /**
   * Add an image sticker to the personal sticker list.
   *
   * @param imageStickerItem the ImageStickerItem to add.
   */
  fun addImageStickerToPersonal(imageStickerItem: ImageStickerItem) {
    // The safe cast yields null both when no entry has the personal id and when the entry found is
    // not a StickerCategoryItem. Either case leads to a brand-new category.
    val oldList = findStickerList("imgly_sticker_category_personal") as? StickerCategoryItem
    val oldStickers: ArrayList<StickerItem> = when (oldList) {
      // A new category starts with room for the single sticker. Otherwise the ArrayList
      // constructor copies the old stickers, so the add below leaves the old category's list
      // untouched.
      null -> ArrayList(1)
      else -> ArrayList(oldList.stickers)
    }

    // The new sticker always goes to the end of the personal category.
    oldStickers.add(imageStickerItem)

    // Without a personal category, it is inserted at the first entry that is not a sticker item.
    val index = stickerLists.indexOfFirst {
      // When the personal category exists, this matches that entry, the non-StickerItem with the
      // personal id. For example, with [StickerItem, CategoryA, CategoryB] and no personal
      // category, the index is 1, and the new category lands before CategoryA.
      it !is StickerItem
          && (it.getId() == "imgly_sticker_category_personal"
          || oldList == null)
    }

    // Each call gives the category the newest sticker's thumbnail as its own icon.
    val newList = StickerCategoryItem(
        "imgly_sticker_category_personal",
        R.string.pesdk_sticker_personal_name,
        imageStickerItem.thumbnailSource,
        oldStickers
    )

    when {
      // indexOfFirst returns -1 when nothing matches, for example on an empty list or one made
      // only of StickerItems. The category is then appended at the end.
      index <= -1 -> stickerLists.add(newList)
      // A new category is inserted, which shifts later entries by one. An existing personal
      // category is instead overwritten in place by set, so the list length is unchanged.
      oldList == null -> stickerLists.add(index, newList)
      else -> stickerLists.set(index, newList)
    }
  }

  /**
   * Find sticker category by its id.
   *
   * @param searchTerm id of the wanted category.
   * @return the searched category.
   */
  fun findStickerList(searchTerm: String?): IdItem? = stickerLists.findById(searchTerm)

  // =============================================================================================
  // Category list option options
  // =============================================================================================

  /**
   * Option list of the stickers panel.
   */
  val optionList: DataSourceArrayList<OptionEntity> by ValueProperty(
      DataSourceArrayList<OptionEntity>().apply {
        add(SimpleOption(14))
        add(SimpleOption(13))
        add(ResourceToggleItem(15, R.string.pesdk_tools_menu, R.drawable.imgly_icon_tool_menu))
        add(ValueOption(2, 0))
        add(ValueOption(1, 0))
        add(SimpleOption(12))
        add(SimpleOption(10))
        add(SimpleOption(11))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The two SeparatorItem(1) entries split the quick options into three runs: two actions, then an
   * action with a toggle, then the undo and redo icon options, both created with false.
   */
  val quickOptionList: DataSourceArrayList<OptionEntity> by ValueProperty(
      DataSourceArrayList<OptionEntity>().apply {
        add(ActionItem(0, R.string.pesdk_tool_compare_name, ImageSource.create(R.drawable.imgly_icon_add)))
        add(ActionItem(7, R.string.pesdk_transform_name, ImageSource.create(R.drawable.imgly_icon_delete)))
        add(SeparatorItem(1))
        add(ActionItem(3, R.string.pesdk_tool_stickers_layer_name, ImageSource.create(R.drawable.imgly_icon_horizontal_flip)))
        add(ToggleItem(6, R.string.pesdk_tool_stickers_color_name, ImageSource.create(R.drawable.imgly_icon_to_front)))
        add(SeparatorItem(1))
        add(IconOption(9, R.drawable.imgly_icon_undo, false))
        add(IconOption(8, R.drawable.imgly_icon_redo, false))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  // =============================================================================================
  // Color list options
  // =============================================================================================

  /**
   * Sticker color list for the color tool.
   */
  val stickerColorList: DataSourceArrayList<ColorItem> by ValueProperty(
      DataSourceArrayList<ColorItem>().apply {
        // The NoColorItem comes first and is the only entry built without a ColorValue, having
        // just a label.
        add(NoColorItem(R.string.pesdk_color_none))
        // Opaque black: like the literals below, it is a Long that toInt turns into an Int.
        add(ColorItem(R.string.pesdk_color_black, ColorValue(0xff000000.toInt())))
        // With the alpha byte at ff, toInt turns every one of these literals into a negative Int;
        // 0xffffffff, for instance, becomes -1.
        add(ColorItem(R.string.pesdk_color_white, ColorValue(0xffffffff.toInt())))
        add(ColorItem(R.string.pesdk_color_gray, ColorValue(0xff7d7d7d.toInt())))
        add(ColorItem(R.string.pesdk_color_brown, ColorValue(0xff000000.toInt())))
        add(ColorItem(R.string.pesdk_color_dark_red, ColorValue(0xff66ccff.toInt())))
        add(ColorItem(R.string.pesdk_color_red, ColorValue(0xff6686ff.toInt())))
        add(ColorItem(R.string.pesdk_color_orange, ColorValue(0xff8666ff.toInt())))
        add(ColorItem(R.string.pesdk_color_yellow, ColorValue(0xffbd67e3.toInt())))
        add(ColorItem(R.string.pesdk_color_light_yellow, ColorValue(0xffff65cb.toInt())))
        add(ColorItem(R.string.pesdk_color_green, ColorValue(0xffe75050.toInt())))
        add(ColorItem(R.string.pesdk_color_light_green, ColorValue(0xfff28855.toInt())))
        add(ColorItem(R.string.pesdk_color_blue, ColorValue(0xfffecc66.toInt())))
        add(ColorItem(R.string.pesdk_color_purple, ColorValue(0xfffff763.toInt())))
        add(ColorItem(R.string.pesdk_color_lime, ColorValue(0xffcbff65.toInt())))
        add(ColorItem(R.string.pesdk_color_mint, ColorValue(0xff9cef96.toInt())))
        add(ColorItem(R.string.pesdk_color_turquoise, ColorValue(0xff54ffea.toInt())))
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Widens clone to public, and its return type is inferred from the superclass clone.
   */
  public override fun clone() = super.clone()

  // =============================================================================================
  // Parcelable
  // =============================================================================================

  companion object {
    /**
     * @suppress
     */
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
      override fun createFromParcel(source: Parcel): UiConfigSticker {
        // Restores the instance through the Parcel constructor, which passes the parcel to
        // ImglySettings.
        return UiConfigSticker(source)
      }

      override fun newArray(size: Int): Array<UiConfigSticker?> {
        // The array holds only nulls until the caller fills it.
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * @suppress
   */
  constructor() : this(null)

  /**
   * @suppress
   */
  constructor(parcel: Parcel?) : super(parcel)
}
