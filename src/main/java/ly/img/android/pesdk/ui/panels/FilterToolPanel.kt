package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import entity.FilterEntity
import items.FilterCategoryItem
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import resources.R

/**
 * The filter tool: lists UiConfigFilter's filters, and those of a category that a click opens; a
 * pick sets its ImageFilter asset in FilterSettings, and the slider its intensity when the filter
 * takes one.
 */
open class FilterToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnChangeListener {
    private val assetConfig = stateHandler[AssetConfig::class]
    private val filterSettings = stateHandler[FilterSettings::class]
    private val uiConfig = stateHandler[UiConfigFilter::class]
    private var seekSlider: SeekSlider? = null
    private val adapter = OptionListAdapter()

    /** The category whose filters are listed, or null. */
    private var category: FilterCategoryItem? = null

    override fun getLayoutResource() = R.layout.imgly_panel_tool_option_slider

    override fun getHistorySettings() = arrayOf(FilterSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekSlider = panelView.findViewById<SeekSlider>(R.id.seekSlider).apply {
            setSteps(100)
            setOnSeekBarChangeListener(this@FilterToolPanel)
        }
        panelView.findViewById<HorizontalListView>(R.id.optionList).adapter = adapter.apply {
            setOnItemSelectedListener { (it as? FilterEntity)?.let(::applyFilter) }
        }
        category = uiConfig.filters.filterIsInstance<FilterCategoryItem>().find { it.getItemList().findById(filterSettings.filter.assetId) != null }
        showList()
        showSlider()
    }

    /** Lists the filters, those of the open [category] after it, and selects the filter set. */
    private fun showList() = adapter.apply {
        setList(uiConfig.filters.flatMap { if (it === category) listOf(it) + category!!.getItemList() else listOf(it) })
        setSelection(uiConfig.filters.findById(filterSettings.filter.assetId, true))
    }

    protected open fun applyFilter(entity: FilterEntity) {
        if (entity is FilterCategoryItem) {
            // a click opens a category, or closes the open one
            category = entity.takeIf { it !== category }
            showList()
            return
        }
        filterSettings.filter = entity.getFilter(assetConfig.getOrCreateAssetList(ImageFilter::class.java)) ?: return
        showSlider()
    }

    /** The slider shows the intensity of a filter that takes one. */
    private fun showSlider() = seekSlider?.apply {
        value = filterSettings.intensity
        visibility = if (filterSettings.filter.isParameterized()) View.VISIBLE else View.INVISIBLE
    }

    override fun onValueChanged(bar: SeekSlider, value: Float) {
        filterSettings.intensity = value
    }

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {}
}
