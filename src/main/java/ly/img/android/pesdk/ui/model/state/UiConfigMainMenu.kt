/*
 * UiConfigMainMenu keeps the main menu settings as ImglySettings value properties: an optional
 * starting tool id, the tool list and the quick options list, which starts as three groups
 * separated by space items. When updateLockStates runs, it first defers to the superclass. Outside
 * the VESDK product it then replaces the mute and play/pause quick options with SpaceItem entries.
 * If toolList is still empty, it fills the list with default ToolItems in a fixed order, adding
 * each one only when its Event is enabled and its panel class can be loaded. The CREATOR rebuilds
 * instances through the Parcel constructor, and hasChanges reports false however the lists have
 * been edited.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import reflection.requireClassName

import items.IconOption
import items.OptionEntity
import items.SpaceItem
import items.ToggleItem
import items.ToolItem

import ly.img.android.Event
import ly.img.android.Product
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.OverlayToolPanel
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

import menuresources.R

/**
 * Settings that describe the behaviour and look of the main menu.
 */
open class UiConfigMainMenu : ImglySettings {

  /**
   * The id of the starting tool in the main menu, or null for the normal behaviour.
   */
  private val initialToolValue: String? by ValueProperty<String?>(
      null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * The id of the starting tool in the main menu.
   */
  val initialTool: String?
    get() = initialToolValue

  /**
   * Defines all showed up tool items in the main menu.
   */
  val toolList: DataSourceIdItemList<ToolItem> by ValueProperty(
      DataSourceIdItemList<ToolItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf(),
      null, null, null, null, null
  )

  /**
   * Defines the config of the quick bar. The option groups are separated by space items.
   */
  val quickOptionsList: DataSourceArrayList<OptionEntity> by ValueProperty(
      DataSourceArrayList<OptionEntity>().apply {
        // The three default groups are background removal with mute, then play/pause alone, then
        // redo with undo. updateLockStates later blanks mute and play/pause when the product is
        // not the VESDK.
        SpaceItem.insertSpaces(
            list = this,
            groups = listOf(
                listOf(
                    ToggleItem(MenuToolPanel.REMOVE_BACKGROUND, R.string.pesdk_option_background_removal, ImageSource.create(R.drawable.imgly_icon_bgremoval)),
                    ToggleItem(MenuToolPanel.MUTE, R.string.pesdk_option_video, ImageSource.create(R.drawable.imgly_icon_mute_unmute))
                ),
                listOf(
                    ToggleItem(MenuToolPanel.PLAY_PAUSE, R.string.pesdk_option_video, ImageSource.create(R.drawable.imgly_icon_play_pause_option))
                ),
                listOf(
                    IconOption(MenuToolPanel.REDO, R.drawable.imgly_icon_redo, false),
                    IconOption(MenuToolPanel.UNDO, R.drawable.imgly_icon_undo, false)
                )
            )
        )
      },
      DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
  )

  /**
   * Outside of the VESDK the quick options of type 2 and 3 are replaced by space items.
   * An empty tool list is filled with every tool that is enabled and whose panel class is available.
   */
  override fun updateLockStates() {
    // The base class handling runs before any of the list edits below.
    super.updateLockStates()

    if (product != Product.VESDK) {
      // lastIndex is read once, which is enough because the loop only replaces entries and never
      // changes the list size. On an empty list the range is 0..-1, so the body never runs.
      val lastIndex = quickOptionsList.lastIndex
      for (index in 0..lastIndex) {
        val option = quickOptionsList[index]
        if (option.type == MenuToolPanel.MUTE || option.type == MenuToolPanel.PLAY_PAUSE) {
          // Replacing the entry instead of removing it keeps every later option at its index and
          // keeps the list the same length.
          quickOptionsList[index] = SpaceItem()
        }
      }
    }

    // Defaults are written only into an empty list, so a tool list the integrator has already
    // filled is left as it is. Once this block has added at least one tool, later calls skip it.
    if (toolList.size == 0) {
      if (product == Product.VESDK) {
        // breakOff becomes true only after the composition tool is really added. It is the single
        // link between the composition and trim blocks.
        var breakOff = false

        // Video Scenes ---------------------------------------------------------------------------
        if (isEnabled(Event.COMPOSITION)) {
          try {
            // Referencing the panel class throws NoClassDefFoundError when the class is not on the
            // classpath. The empty catch then drops only this tool and leaves the others.
            VideoCompositionToolPanel::class.requireClassName()
            toolList += ToolItem(
                "imgly_tool_composition",
                R.string.pesdk_tool_video_composition_name,
                ImageSource.create(R.drawable.imgly_icon_tool_video_composition)
            )
            // Set after the add succeeds, so a missing composition class still allows the trim
            // tool below. With composition present, for example, the VESDK order becomes
            // composition then audio, and trim is never added.
            breakOff = true
          } catch (e: NoClassDefFoundError) {
          }
        }

        // Video Trimming, only without video scenes ----------------------------------------------
        if (isEnabled(Event.TRIM) && !breakOff) {
          try {
            VideoTrimToolPanel::class.requireClassName()
            toolList += ToolItem(
                "imgly_tool_trim",
                R.string.pesdk_tool_video_trim_name,
                ImageSource.create(R.drawable.imgly_icon_tool_video_trim),
            )
          } catch (e: NoClassDefFoundError) {
          }
        }

        // Audio options --------------------------------------------------------------
        if (isEnabled(Event.AUDIO)) {
          try {
            // The audio tool does not depend on breakOff, so it can appear next to either
            // composition or trim.
            AudioOverlayOptionsToolPanel::class.requireClassName()
            toolList += ToolItem(
                "imgly_tool_audio_overlay_options",
                R.string.pesdk_background_music_button_title,
                ImageSource.create(R.drawable.imgly_icon_tool_sound),
            )
          } catch (e: NoClassDefFoundError) {
          }
        }
      }

      // Rotating, flipping, cropping -------------------------------------------------------------
      if (isEnabled(Event.TRANSFORM)) {
        // The transform tool and every tool after it are checked for each product. For VESDK they
        // follow the video tools added above, and for other products they form the whole list.
        try {
          TransformToolPanel::class.requireClassName()
          // This id is the same string as the companion's transformToolName.
          toolList += ToolItem(
              "imgly_tool_transform",
              R.string.pesdk_crop_name,
              ImageSource.create(R.drawable.imgly_icon_tool_crop),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Apply filters ----------------------------------------------------------------------------
      if (isEnabled(Event.FILTER)) {
        try {
          FilterToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_filter",
              R.string.pesdk_filter_category_list,
              ImageSource.create(R.drawable.imgly_icon_tool_filter),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Manipulate image adjustment variables like brightness, saturation or color channels
      if (isEnabled(Event.ADJUSTMENTS)) {
        try {
          AdjustmentToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_adjustment",
              R.string.pesdk_adjustments_category_list,
              ImageSource.create(R.drawable.imgly_icon_tool_adjustment),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Set the focus option ---------------------------------------------------------------------
      if (isEnabled(Event.FOCUS)) {
        try {
          FocusToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_focus",
              R.string.pesdk_focus_name,
              ImageSource.create(R.drawable.imgly_icon_tool_focus),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Stickers ---------------------------------------------------------------------------------
      if (isEnabled(Event.STICKER)) {
        try {
          StickerToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_sticker_selection",
              R.string.pesdk_sticker_category_list,
              ImageSource.create(R.drawable.imgly_icon_tool_sticker),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Add text ---------------------------------------------------------------------------------
      if (isEnabled(Event.TEXT)) {
        try {
          TextToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_text",
              R.string.pesdk_text_name,
              ImageSource.create(R.drawable.imgly_icon_tool_text),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Text design ------------------------------------------------------------------------------
      if (isEnabled(Event.TEXT_DESIGN)) {
        try {
          TextDesignToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_text_design",
              R.string.pesdk_text_design_name,
              ImageSource.create(R.drawable.imgly_icon_tool_text_sign),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Overlays ---------------------------------------------------------------------------------
      if (isEnabled(Event.OVERLAY)) {
        try {
          OverlayToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_overlay",
              R.string.pesdk_overlay_category_list,
              ImageSource.create(R.drawable.imgly_icon_tool_overlay),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Frames -----------------------------------------------------------------------------------
      if (isEnabled(Event.FRAME)) {
        try {
          FrameOptionToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_frame",
              R.string.pesdk_frame_category_list,
              ImageSource.create(R.drawable.imgly_icon_tool_frame),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }

      // Brushes ----------------------------------------------------------------------------------
      if (isEnabled(Event.BRUSH)) {
        try {
          BrushToolPanel::class.requireClassName()
          toolList += ToolItem(
              "imgly_tool_brush",
              R.string.pesdk_brush_name,
              ImageSource.create(R.drawable.imgly_icon_tool_brush),
          )
        } catch (e: NoClassDefFoundError) {
        }
      }
    }
  }

  /**
   * The result is always false, whatever edits have been made to initialTool, toolList or
   * quickOptionsList.
   */
  override fun hasChanges(): Boolean {
    return false
  }

  /**
   * @suppress
   */
  public override fun clone(): Any {
    // Widens clone to public and returns whatever the superclass clone produces.
    return super.clone()
  }

  companion object {

    /**
     * The identifier of the transform tool item.
     */
    val transformToolName = "imgly_tool_transform"

    /**
     * @suppress
     */
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
      // Restores the instance through the Parcel constructor, which hands the parcel to
      // ImglySettings.
      override fun createFromParcel(source: Parcel): UiConfigMainMenu {
        return UiConfigMainMenu(source)
      }
      override fun newArray(size: Int): Array<UiConfigMainMenu?> {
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
