package options

import ly.img.android.pesdk.ui.adapter.AdapterItem
import model.IdItem

/** An item of the frame tool's list (UiConfigFrame), found by its id. */
interface FrameListItem : IdItem, AdapterItem
