package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import ly.img.android.pesdk.backend.filter.ColorLutFilter
import ly.img.android.pesdk.backend.filter.ImageFilter

/** The preview of a filter in the filter list: a LUT filter shows its colour table, the others none. */
class FilterPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    var filter: ImageFilter = ImageFilter.NONE

    fun updatePreview() = setImageBitmap((filter as? ColorLutFilter)?.lutBitmap)
}
