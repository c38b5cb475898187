/*
 * Binds a FilterEntity to a filter option row, showing its label and a preview rendered through
 * FilterPreviewView. An intensity value is shown only while the row is selected and its filter is
 * configurable. bindData stores whether the filter is an ImageFilter.ConfigurableFilter in
 * showValue, and setSelectedState later reads it, so the visibility of the value follows the most
 * recent bind.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import filter.R
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.panels.FilterPreviewView

import entity.FilterEntity

@Keep
open class ImageFilterViewHolder(v: View) : OptionListAdapter.ViewHolder<FilterEntity, Nothing>(v),
    View.OnClickListener {

    protected val contentHolder: View = v.findViewById(R.id.contentHolder)
    protected val labelTextView: TextView? = v.findViewById(R.id.labelTextView)
    protected val valueTextView: TextView? = v.findViewById(R.id.valueTextView)
    protected val filterPreviewView: FilterPreviewView? = v.findViewById(R.id.filterPreviewView)

    private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java)

    private var showValue: Boolean = false

    init {
        contentHolder.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    open fun onValueChanged(filterSettings: FilterSettings) {
        valueTextView?.also {
            // Intensity is scaled to a whole percentage and formatted with the intensity_value
            // string, for example 0.375 becomes Math.round(37.5) = 38.
            it.text = AppContext.getAppResources().getString(
                R.string.intensity_value,
                Math.round(filterSettings.intensity * 100)
            )
        }
    }

    override fun setSelectedState(selected: Boolean) {
        valueTextView?.visibility = if (selected && showValue) View.VISIBLE else View.INVISIBLE
        contentHolder.isSelected = selected
    }

    override fun bindData(data: FilterEntity) {
        labelTextView?.text = data.label
        // A null filter leaves the preview showing whatever filter it held before, and showValue
        // becomes false.
        data.getFilter(assetConfig.getOrCreateAssetList(ImageFilter::class.java))?.also {
            filterPreviewView?.filter = it
            filterPreviewView?.updatePreview()
        }
        showValue =
            data.getFilter(assetConfig.getOrCreateAssetList(ImageFilter::class.java)) is ImageFilter.ConfigurableFilter
    }
}
