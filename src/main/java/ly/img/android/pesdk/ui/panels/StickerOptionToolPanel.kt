/*
 * Shows the options panel for the selected image sticker layer and turns option clicks and slider
 * drags into edits on that layer. onAttached builds the adapters and lists that refresh and
 * populateOptions need, so it must run first. refresh caches the selected layer in layerSettings,
 * filters the option list by what the sticker's config allows, and resets the slider. A slider
 * option sets activeOption, animateSeekBar moves the slider to the layer's current value, and
 * onValueChanged writes drags back to the layer. Most edits then call saveLocalState, and
 * updateUndoRedoOptions reflects the history in the quick list.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.Event
import ui.collection.FilteredList
import segmentation.Tristate
import app.model.Sticker
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ViewVisibilityAnimatorListener
import items.OptionEntity
import items.ToggleItem
import items.ToggleOption
import items.ValueOption
import ly.img.android.pesdk.ui.adapter.AdapterItem
import slider.SliderOption

/**
 * Registers itself as the click listener for both option lists and as the slider's change
 * listener, so one instance handles every user input of the panel.
 */
open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler), OptionListAdapter.OnItemClickListener<AdapterItem>,
    SeekSlider.OnChangeListener {

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * ViewHolder
     * -----------------------------------------------------------------------------------------------------------------
     */

    private lateinit var seekBar: SeekSlider
    private lateinit var optionsListView: HorizontalListView
    private lateinit var quickOptionListView: HorizontalListView

    /**
     * Holds the slider animation that is running, so animateSeekBar can cancel it before starting
     * the next one.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Models
     * -----------------------------------------------------------------------------------------------------------------
     */

    private val layerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    private val uiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)

    /**
     * The sticker layer this panel edits, copied from the selection in refresh and cleared in
     * onDetached; while it is null, the edit methods do nothing.
     */
    private var layerSettings: ImageStickerLayerSettings? = null

    /**
     * Null when no image sticker is selected, and populateOptions is then skipped in refresh.
     */
    open val optionConfig: Sticker?
        get() = layerSettings?.currentStickerConfig

    /**
     * Null when the selected layer is missing or is another kind of layer.
     */
    private val imageStickerSettings: ImageStickerLayerSettings?
        get() = layerListSettings.selectedLayer as? ImageStickerLayerSettings

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Adapter
     * -----------------------------------------------------------------------------------------------------------------
     */

    private lateinit var listAdapter: OptionListAdapter
    private lateinit var quickListAdapter: OptionListAdapter

    /**
     * Wraps uiConfigSticker.optionList, so populateOptions can change which entries show by
     * swapping the filter rather than rebuilding the list.
     */
    private lateinit var optionList: FilteredList<OptionEntity>
    private lateinit var quickOptionList: ArrayList<OptionEntity>

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Local vars
     * -----------------------------------------------------------------------------------------------------------------
     */

    private var activeOption: SliderOption = SliderOption.NONE
    /**
     * True when the remove background option should be visible; OptionFilter returns it for that
     * option type.
     */
    private var toggleState = false

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Override methods
     * -----------------------------------------------------------------------------------------------------------------
     */


    override fun getHistorySettings(): Array<out Class<out Settings<*>>> =
        arrayOf(LayerListSettings::class.java)

    override val licenseFeature get() = Event.STICKER

    override fun getLayoutResource(): Int = LAYOUT_RESOURCE

    /** The sticker takes the gestures; a tap selects a layer. */
    override val canvasMode = 4

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * onAttached
     * Called if this ToolPanel is visible
     */

    override fun onAttached(context: Context, panelView: View) {
        // Views are looked up from panelView on every attach, so the lateinit fields point at the
        // current layout only after this call.
        super.onAttached(context, panelView)

        seekBar = panelView.findViewById<SeekSlider>(R.id.seekBar)
        optionsListView = panelView.findViewById<HorizontalListView>(R.id.optionList)
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)

        // The slider starts hidden, transparent and at zero; animateSeekBar later brings it in
        // once a slider option is chosen.
        seekBar.setOnSeekBarChangeListener(this)
        seekBar.setTextRange(-1f, 1f)
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()

        // Keeps the quick list pushed down by the slider height while the slider is hidden,
        // matching the resting position used by animateSeekBar.
        quickOptionListView.translationY = seekBar.height.toFloat()

        // The adapters and optionList must exist before refresh, because populateOptions sets a
        // filter on optionList and notifies listAdapter.
        listAdapter = OptionListAdapter()
        optionList = createOptionList()
        listAdapter.setOnItemClickListener(this)
        listAdapter.setList(optionList)
        optionsListView.setAdapter(listAdapter)

        quickListAdapter = OptionListAdapter()
        quickOptionList = createQuickOptionList()
        quickListAdapter.setList(quickOptionList)
        quickListAdapter.setOnItemClickListener(this)
        quickOptionListView.setAdapter(quickListAdapter)

        refresh()
        // Events are registered only after refresh has run, so handlers do not run before the
        // lists and layer are ready.
        stateHandler.registerEventListener(this)
    }

    /**
     * Unregisters from the state handler and drops the cached layer, so later calls to the edit
     * methods do nothing.
     */
    override fun onDetached() {
        stateHandler.unregister(this)
        layerSettings = null
    }

    override fun onBeforeDetach(panelView: View, animated: Boolean): Int {
        // Deselects the sticker before the exit animation starts.
        layerSettings?.isSelected = false
        return super.onBeforeDetach(panelView, animated)
    }

    override fun refresh() {
        layerSettings = imageStickerSettings
        // The remove background option is shown at first only if both the sticker config supports
        // it and the layer reports support as YES; UNKNOWN or NO gives false.
        toggleState = optionConfig?.supportsBackgroundRemoval == true && layerSettings?.backgroundRemovalSupport == Tristate.YES

        optionConfig?.let { populateOptions(it) }
        // Passing NONE resets the slider: when it was already NONE the adapter selection is
        // cleared too, and in both cases animateSeekBar hides the slider.
        toggleOption(SliderOption.NONE)
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Creator
     * -----------------------------------------------------------------------------------------------------------------
     */

    protected open fun createQuickOptionList(): ArrayList<OptionEntity> =
        uiConfigSticker.quickOptionList

    protected open fun createOptionList(): FilteredList<OptionEntity> =
        FilteredList<OptionEntity>().apply {
            setSource(uiConfigSticker.optionList)
        }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Logic
     * -----------------------------------------------------------------------------------------------------------------
     */

    /**
     * Keeps only the options whose type is in [list]; the remove background option is shown depending on the toggle state
     */
    class OptionFilter(private val list: ArrayList<Int>, private val panel: StickerOptionToolPanel) :
        FilteredList.Predicate<OptionEntity> {
        /**
         * Besides deciding visibility, this syncs the remove background toggle with the layer
         * before it is shown, so filtering also refreshes that item's checked state.
         */
        override fun test(item: OptionEntity): Boolean {
            return if (list.contains(item.type)) {

                when (item.type) {
                    REMOVE_BACKGROUND -> {
                        val isRemoveBackground = panel.layerSettings?.isRemoveBackground ?: false
                        val toggle = item as? ToggleOption
                        // The item is invalidated when it is not a ToggleOption or when its check
                        // mark differs from the layer; a matching toggle is left alone.
                        if (toggle == null || isRemoveBackground != toggle.isChecked) {
                            toggle?.isChecked = isRemoveBackground
                            panel.listAdapter.invalidateItem(item)
                        }
                        // Even if the type is allowed, the option shows only while toggleState is
                        // true, which toggleOptionList flips.
                        panel.toggleState
                    }
                    else -> true
                }
            } else {
                false
            }
        }
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Logic
     * -----------------------------------------------------------------------------------------------------------------
     */


    /**
     * Dynamically adds Options to the list of options depending of the type of sticker
     * For example Only show the ink color option if the sticker is [Sticker.StickerOptions.COLORIZED_STICKER]
     * or the option to remove background if [Sticker.supportsBackgroundRemoval] is true
     */
    protected open fun populateOptions(config: Sticker) {
        // Collects the option types allowed for this sticker; OptionFilter keeps only entries
        // whose type is in this list.
        val filterOptions = ArrayList<Int>()

        // Replace and opacity are allowed for every sticker, whatever its options mode.
        filterOptions.add(REPLACE_STICKER)
        filterOptions.add(OPACITY)

        if (config.supportsBackgroundRemoval) {
            filterOptions.add(REMOVE_BACKGROUND)
        }

        // Each options mode adds its own types, for example ADJUSTMENT_OPTIONS adds brightness,
        // contrast and saturation; any mode not listed throws, so a new mode needs a branch here.
        when (config.options) {
            Sticker.StickerOptions.COLORIZED_STICKER -> {
                filterOptions.add(INK_COLOR)
            }
            Sticker.StickerOptions.SOLID_STICKER -> {
                filterOptions.add(TINT_COLOR)
            }
            Sticker.StickerOptions.ADJUSTMENT_OPTIONS -> {
                filterOptions.add(BRIGHTNESS)
                filterOptions.add(CONTRAST)
                filterOptions.add(SATURATION)
            }
            Sticker.StickerOptions.NO_OPTIONS -> {
            }
            else -> {
                throw RuntimeException("Not supported option mode")
            }
        }

        // The source is set again before the new filter so the list is filtered from the full
        // config list and not from the last result.
        optionList.setSource(uiConfigSticker.optionList)
        optionList.setFilter(OptionFilter(filterOptions, this))
        listAdapter.notifyDataSetChanged()

        // Update Initial state of some of the options
        for (option in optionList) {
            if (option is ValueOption) {
                when (option.type) {
                    INK_COLOR -> {
                        option.value = inkColorIndex
                    }
                    TINT_COLOR -> {
                        option.value = tintColorIndex
                    }
                }
            }
        }
    }

    /**
     * Unlike refresh alone, this also runs the slider animation again after the reset.
     */
    open fun refreshAll() {
        refresh()
        animateSeekBar()
    }

    /**
     * Updates only the first remove background entry with the layer's current state and stops; an
     * entry that is not a ToggleOption is still invalidated.
     */
    open fun refreshColorizeOption() {
        for (entity in optionList) {
            if (entity.type == REMOVE_BACKGROUND) {
                if (entity is ToggleOption) {
                    entity.isChecked = layerSettings?.isRemoveBackground ?: false
                }
                listAdapter.invalidateItem(entity)
                break
            }
        }
    }

    /**
     * Choosing the active option a second time closes the slider and clears the list selection;
     * choosing any other option switches to it.
     */
    private fun toggleOption(option: SliderOption) {
        if (activeOption == option) {
            activeOption = SliderOption.NONE
            listAdapter.setSelection(null)
        } else {
            activeOption = option
        }
        animateSeekBar()
    }


    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Changes made in this ToolPanel. They can bee undo'ed or redo'ed using Redo and Undo Options
     */

    /**
     * Adjust the saturation of the sticker
     */
    open fun setSaturation(value: Float) {
        layerSettings?.setSaturation(value)
    }

    /**
     * Adjust the brightness of the sticker
     */
    open fun setBrightness(value: Float) {
        layerSettings?.setBrightness(value)
    }

    /**
     * Adjust the contrast of the sticker
     */
    open fun setContrast(value: Float) {
        layerSettings?.setContrast(value)
    }

    /**
     * Adjust the opacity of the sticker
     */
    open fun setOpacity(value: Float) {
        layerSettings?.setOpacity(value)
    }

    /**
     * Flip the selected Sticker horizontally or vertically
     *
     * @param isVertical if true the sticker will be flipped vertically, horizontally if false
     */
    open fun flipSticker(isVertical: Boolean) {
        layerSettings?.apply {
            if (isVertical) {
                flipVertical()
            } else {
                flipHorizontal()
            }
        }
        // Saved even when no layer is cached, because saveLocalState runs outside the apply block.
        saveLocalState()
    }

    /**
     * Rotates the sticker into the original orientation. (Resets Rotation of the sticker)
     */
    open fun rotateSticker() {
        layerSettings?.apply {
            // Sets the sticker rotation to the negative of the image's transform rotation, so the
            // two add up to zero; for example an image rotation of 90 gives a sticker rotation of
            // -90.
            stickerRotation = -this@StickerOptionToolPanel.stateHandler.getSettings(TransformSettings::class.java).rotation
        }
        saveLocalState()
    }

    /**
     * removes the selected sticker
     */
    open fun removeLayer() {
        // Both the removal and the save run only when a layer is cached.
        layerSettings?.apply {
            layerListSettings.removeLayer(this)
            saveLocalState()
        }
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Edit Option
     * -----------------------------------------------------------------------------------------------------------------
     */

    open fun selectInkColor() {
        openInkColorMenu()
    }

    open fun selectTintColor() {
        openTintColorMenu()
    }


    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Getter
     * -----------------------------------------------------------------------------------------------------------------
     */

    protected open val uiStateMenu: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java)


    /**
     * returns the brightness value of the sticker
     */
    open val brightness: Float get() = layerSettings?.brightness ?: Float.POSITIVE_INFINITY

    /**
     * returns the contrast value of the sticker
     */
    open val contrast: Float get() = layerSettings?.contrast ?: Float.POSITIVE_INFINITY

    /**
     * returns the saturation value of the sticker
     */
    open val saturation: Float get() = layerSettings?.saturation ?: Float.POSITIVE_INFINITY

    /**
     * returns the opacity value of the sticker
     */
    open val opacity: Float get() = layerSettings?.opacity ?: Float.POSITIVE_INFINITY

    /**
     * Returns the ink color of the selected sticker, or -1 if no sticker is selected
     */
    open val inkColorIndex: Int get() = layerSettings?.inkColor ?: -1


    /**
     * Returns the tint color of the selected sticker, or -1 if no sticker is selected
     */
    open val tintColorIndex: Int get() = layerSettings?.tintColor ?: -1

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Callbacks
     * -----------------------------------------------------------------------------------------------------------------
     */

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {
        // Saves once when a drag ends, while onValueChanged applies each step to the layer live.
        saveLocalState()
    }

    override fun onValueChanged(bar: SeekSlider, value: Float) {
        when (activeOption) {
            // Drags are ignored while no slider option is active.
            SliderOption.NONE -> return
            SliderOption.OPACITY -> setOpacity(value)
            SliderOption.SATURATION -> setSaturation(value)
            SliderOption.BRIGHTNESS -> setBrightness(value)
            // Positive contrast is doubled before it is stored, for example slider 0.5 becomes
            // contrast 1.0; negative values pass unchanged.
            SliderOption.CONTRAST -> setContrast(if (value > 0) value * 2 else value)
        }
    }

    override fun onItemClick(entity: AdapterItem) {
        // Every clicked item is cast to OptionEntity, since both adapters are filled with
        // OptionEntity lists.
        val type = (entity as OptionEntity).type
        when (type) {
            // Most one-shot actions reset the slider to NONE afterwards, while STRAIGHTEN,
            // DUPLICATE, REPLACE_STICKER_MODE, UNDO and REDO leave the active slider option as it
            // is.
            DELETE -> {
                removeLayer()
                toggleOption(SliderOption.NONE)
            }
            REMOVE_BACKGROUND -> {
                toggleOption(SliderOption.NONE)
                resetColorization()
            }
            // The slider options go through toggleOption, so a second click on the same option
            // closes the slider.
            SATURATION -> toggleOption(SliderOption.SATURATION)
            BRIGHTNESS -> toggleOption(SliderOption.BRIGHTNESS)
            CONTRAST -> toggleOption(SliderOption.CONTRAST)
            REPLACE_STICKER -> {
                openStickerSelectionMenu()
                toggleOption(SliderOption.NONE)
            }
            TINT_COLOR -> {
                selectTintColor()
                toggleOption(SliderOption.NONE)
            }
            INK_COLOR -> {
                selectInkColor()
                toggleOption(SliderOption.NONE)
            }
            FLIP_VERTICAL -> {
                flipSticker(true)
                toggleOption(SliderOption.NONE)
            }
            FLIP_HORIZONTAL -> {
                flipSticker(false)
                toggleOption(SliderOption.NONE)
            }
            STRAIGHTEN -> {
                // Straighten keeps any open slider.
                rotateSticker()
            }
            DUPLICATE -> duplicateLayer()
            OPACITY -> toggleOption(SliderOption.OPACITY)
            REPLACE_STICKER_MODE -> {
                openStickerSelection()
            }
            UNDO -> {
                undoLocalState()
            }
            REDO ->
                redoLocalState()
        }
    }

    /**
     * Both lists fade in; the quick list ends shifted down by the slider height, which is its
     * resting position while the slider is hidden.
     */
    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
                ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height / 2f, seekBar.height.toFloat())
            )
            addListener(ViewVisibilityAnimatorListener(optionsListView, quickOptionListView))
            duration = 300L
        }
    }

    /**
     * The whole panel fades out and slides down by the option list's height.
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
            )
            addListener(ViewVisibilityAnimatorListener(panelView))
            duration = 300L
        }
    }

    /**
     * Toggles the background removal of the selected sticker
     */
    open fun resetColorization() {
        layerSettings?.apply {
            toggleRemoveBackground()
            saveLocalState()
        }
    }

    /**
     * Replaces this tool with the sticker selection, while openStickerSelectionMenu pushes it on
     * top so this panel can be returned to.
     */
    open fun openStickerSelection() {
        uiStateMenu.replaceToolById("imgly_tool_sticker_selection")
    }

    open fun openStickerSelectionMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_selection")
    }

    open fun openInkColorMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_ink_color")
    }

    open fun openTintColorMenu() {
        uiStateMenu.pushToolById("imgly_tool_sticker_tint_color")
    }

    /**
     * Duplicates the Selected Sticker
     * this commits end state
     */
    open fun duplicateLayer() {
        // Duplicates the layer and commits an end state instead of a local state.
        layerSettings?.apply {
            layerListSettings.duplicateLayer(this)
            saveEndState()
        }
    }

    open fun toggleOptionList() {
        // Leaves the list unchanged unless support is YES or NO; UNKNOWN returns here.
        if (layerSettings?.backgroundRemovalSupport != Tristate.YES && layerSettings?.backgroundRemovalSupport != Tristate.NO) return
        // Together with the next check, toggleState is flipped only to match support: YES with
        // toggleState false turns it on, and NO with toggleState true turns it off.
        if (layerSettings?.backgroundRemovalSupport != Tristate.NO && toggleState) return
        if (layerSettings?.backgroundRemovalSupport != Tristate.YES && !toggleState) return

        toggleState = !toggleState
        // Refiltering runs OptionFilter again, so the remove background option shows or hides with
        // the new toggleState.
        optionList.refilter()
    }

    /**
     * UNDO and REDO are enabled only when one step can be undone or redone; every ToggleItem is
     * invalidated, including ones whose state did not change.
     */
    open fun updateUndoRedoOptions(historyState: HistoryState) {
        quickOptionList.forEach { option ->
            if (option is ToggleItem) {
                if (option.type == REDO || option.type == UNDO) {
                    option.isEnabled = (option.type == REDO && historyState.canRedo(1))
                            || (option.type == UNDO && historyState.canUndo(1))
                }
                quickListAdapter.invalidateItem(option)
            }
        }
    }


    /**
     * Compares by class, so any panel of this exact type being active triggers a save.
     */
    open fun onMenuStateChanged(menuState: UiStateMenu) {
        if (menuState.activePanel?.javaClass == this.javaClass) {
            saveLocalState()
        }
    }

    open fun updateQuickOptions() {
        quickOptionList.forEach { option ->
            if (option is ToggleItem) {
                if (option.type == DELETE) {
                    // Delete is disabled while the selected layer is locked.
                    option.isEnabled = !(layerListSettings.isLayerLocked(layerListSettings.selectedLayer))
                }
                quickListAdapter.invalidateItem(option)
            }
        }
    }

    open fun updateQuickListVisibility(menuState: UiStateMenu) {
        // Compares the active panel with this instance, so only this panel's quick list is shown.
        quickOptionListView.visibility = if (menuState.activePanel == this) View.VISIBLE else View.INVISIBLE
    }


    open fun updateOptionValues() {
        // Marks the color options as changed and redraws them with the layer's current colors;
        // nothing happens without a layer.
        layerSettings?.apply {
            for (option in optionList) {
                if (option is ValueOption) {
                    when (option.type) {
                        INK_COLOR -> {
                            option.value = inkColorIndex
                            option.isChanged = true
                            listAdapter.invalidateItem(option)
                        }
                        TINT_COLOR -> {
                            option.value = tintColorIndex
                            option.isChanged = true
                            listAdapter.invalidateItem(option)
                        }
                    }
                }
            }
        }
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------
     * Animation
     * -----------------------------------------------------------------------------------------------------------------
     */

    open fun animateSeekBar() {
        val value = when (activeOption) {
            SliderOption.OPACITY -> opacity
            SliderOption.SATURATION -> saturation
            SliderOption.BRIGHTNESS -> brightness
            // This is the inverse of the doubling in onValueChanged, so positive contrast is
            // halved to get the slider position. For example, contrast 2.0 shows as slider 1.0,
            // and contrast -0.4 shows as -0.4.
            SliderOption.CONTRAST -> contrast.let { if (it > 0) it / 2 else it }
            SliderOption.NONE -> 0f
        }

        // A slider option other than NONE shows the slider; NONE fades it out and slides it down
        // by its own height.
        val show = activeOption != SliderOption.NONE

        // cancel a running animation
        animatorSet?.cancel()
        animatorSet = null

        // Each slider option sets its own label range; onAttached starts the range at -1 to 1.
        seekBar.setTextRange(activeOption.min, activeOption.max)
        val set = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, value),

                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (show) 1f else 0f),
                ObjectAnimator.ofFloat(seekBar, "translationY", seekBar.translationY, if (show) 0f else seekBar.height.toFloat()),

                ObjectAnimator.ofFloat(quickOptionListView, "translationY", seekBar.translationY, if (show) 0f else seekBar.height.toFloat()))


            addListener(object : Animator.AnimatorListener {
                // A cancelled run does not set visibility on end, so the next animation decides it
                // instead.
                private var canceled = false
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled) {
                        // The slider becomes INVISIBLE only when it ended fully transparent.
                        seekBar.visibility = if (seekBar.alpha == 0f) View.INVISIBLE else View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationStart(animation: Animator) {
                    // The slider is made visible at the start so a fade-in can be seen.
                    seekBar.visibility = View.VISIBLE
                }
            })

            duration = 300L
        }
        animatorSet = set
        set.start()
    }

    companion object {
        private val LAYOUT_RESOURCE = R.layout.imgly_panel_tool_sticker

        // Types of the option entities
        private const val REPLACE_STICKER_MODE = 0
        private const val TINT_COLOR = 1
        private const val INK_COLOR = 2
        private const val FLIP_HORIZONTAL = 3
        private const val FLIP_VERTICAL = 4
        private const val STRAIGHTEN = 5
        private const val DELETE = 6
        private const val DUPLICATE = 7
        private const val REDO = 8
        private const val UNDO = 9
        private const val CONTRAST = 10
        private const val SATURATION = 11
        private const val BRIGHTNESS = 12
        private const val OPACITY = 13
        private const val REPLACE_STICKER = 14
        private const val REMOVE_BACKGROUND = 15
    }
}
