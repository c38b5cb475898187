/*
 * Drives the option bar shown while a text layer is selected. On attach it reads the selected
 * layer's config to seed alignment and colours, and builds two adapters from the text UI config.
 * Every item click then goes through onItemClick by its numeric type. A click either edits the
 * held layer settings directly or pushes another tool by id, usually after saveLocalState so the
 * step is recorded first. History, menu and refresh callbacks keep toggle and preview items in
 * sync, and onDetached unregisters and drops the held layer.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint.Align
import android.view.View
import androidx.annotation.Keep
import items.AlignItem
import items.ColorItem
import items.OptionEntity
import items.ToggleItem
import ly.img.android.Event
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.adapter.OptionListAdapter.OnItemClickListener
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ViewVisibilityAnimatorListener
import res.LayoutIds
import res.ResourceIds

open class TextOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OnItemClickListener<OptionEntity> {

    /**
     * Captured in onAttached and re-read in refresh; it is null after detach or when the selection
     * is not text, and then every layer edit below does nothing.
     */
    private var textLayerSettings: TextLayerSettings? = null

    private var alignItem: AlignItem? = null
    private var foregroundColorItem: ColorItem? = null
    private var backgroundColorItem: ColorItem? = null

    private val layerListSettings = stateHandler.getSettings(LayerListSettings::class.java)
    private val uiConfigText = stateHandler.getSettings(UiConfigText::class.java)
    private val uiStateText = stateHandler.getStateModel(UiStateText::class.java)

    /**
     * Seeded from the layer config in onAttached and advanced by cycleTextAlign, so each cycle
     * starts from the last applied value.
     */
    private var textAlign: Align = Align.LEFT
    /**
     * Initial values only; onAttached overwrites both, preferring the layer config's colours over
     * the UI defaults.
     */
    private var defaultForegroundColor: Int = uiConfigText.defaultTextColor
    private var defaultBackgroundColor: Int = uiConfigText.defaultBackgroundColor

    private lateinit var optionsListView: HorizontalListView
    private lateinit var quickOptionListView: HorizontalListView

    private lateinit var listAdapter: OptionListAdapter
    private lateinit var quickListAdapter: OptionListAdapter

    private lateinit var quickOptionList: ArrayList<OptionEntity>

    protected open val uiStateMenu: UiStateMenu
        get() = stateHandler.getStateModel(UiStateMenu::class.java)

    /**
     * The as? cast yields null when nothing is selected or the selected layer is not a text layer.
     */
    private val currentTextLayerSettings: TextLayerSettings?
        get() = layerListSettings.selectedLayer as? TextLayerSettings

    override fun getLayoutResource(): Int = TextOptionToolPanel.layoutResId

    /** The text takes the gestures; a tap selects a layer. */
    override val canvasMode = 4

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(LayerListSettings::class.java)
    }

    override val licenseFeature get() = Event.TEXT

    /**
     * Compares runtime classes, so an active panel of any other class, a subclass included, skips
     * the save.
     */
    open fun onMenuStateChanged(menuState: UiStateMenu) {
        if (menuState.activePanel?.javaClass == javaClass) {
            saveLocalState()
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val currentTextLayerSettings = currentTextLayerSettings
        this.textLayerSettings = currentTextLayerSettings

        val config = currentTextLayerSettings?.stickerConfig
        // Falls back to LEFT when no text layer is selected, matching the field's default.
        textAlign = config?.align ?: Align.LEFT

        defaultForegroundColor = config?.foregroundColor ?: uiConfigText.defaultTextColor
        defaultBackgroundColor = config?.backgroundColor ?: uiConfigText.defaultBackgroundColor

        val options = createOptionItems()

        // Keeps the items of types 3, 4 and 5 so later updates can change them and redraw just
        // those rows; if the list holds several items of one type, the last one wins.
        for (e in options) {
            when (e.type) {
                3 -> foregroundColorItem = e as? ColorItem
                4 -> backgroundColorItem = e as? ColorItem
                5 -> alignItem = e as? AlignItem
            }
        }

        listAdapter = OptionListAdapter()
        listAdapter.setList(options)
        // The listener receives the clicked item untyped, so it is cast before dispatch; both
        // lists share this handler.
        listAdapter.setOnItemClickListener { onItemClick(it as OptionEntity) }

        optionsListView = panelView.findViewById<HorizontalListView>(ResourceIds.optionsList)
        optionsListView.setAdapter(listAdapter)


        quickOptionListView = panelView.findViewById<HorizontalListView>(ResourceIds.quickOptionList)
        quickListAdapter = OptionListAdapter()
        quickOptionList = createQuickOptionItems()
        quickListAdapter.setList(quickOptionList)
        quickListAdapter.setOnItemClickListener { onItemClick(it as OptionEntity) }
        quickOptionListView.adapter = quickListAdapter
        // Registered only after both adapters and lists exist, so the callbacks that touch them
        // find them initialised.
        stateHandler.registerEventListener(this)
    }

    override fun onBeforeDetach(panelView: View, animated: Boolean): Int {
        // Edit mode is turned off on the layer before the base class runs its detach logic.
        textLayerSettings?.setEditMode(false)
        return super.onBeforeDetach(panelView, animated)
    }

    override fun onDetached() {
        stateHandler.unregister(this)
        // Dropping the reference makes later layer calls on this panel do nothing.
        textLayerSettings = null
    }

    open fun removeTextLayer() {
        textLayerSettings?.let {
            layerListSettings.removeLayer(it)
            saveLocalState()
        }
    }

    protected open fun createOptionItems(): ArrayList<OptionEntity> {
        // Writes the current colours and alignment into the items of the config's list and returns
        // that same list.
        val list = uiConfigText.optionList

        for (e in list) {
            when (e.type) {
                3 -> (e as? ColorItem)?.color = defaultForegroundColor
                4 -> (e as? ColorItem)?.color = defaultBackgroundColor
                5 -> (e as? AlignItem)?.align = textAlign
            }
        }
        return list

    }

    protected open fun createQuickOptionItems(): ArrayList<OptionEntity> {
        return uiConfigText.quickOptionList
    }

    /**
     * Commits the held layer and records an end state; without a layer neither step runs.
     */
    open fun commitTextLayer() {
        textLayerSettings?.let {
            layerListSettings.commitLayer(it)
            saveEndState()
        }
    }

    open fun setTextOutline(setOutline: Boolean) {
        if (setOutline) {
            textLayerSettings?.flipVertical()
        } else {
            textLayerSettings?.flipHorizontal()
        }
        saveLocalState()
    }

    /**
     * Saves first so the state before deselection is recorded, then returns to the text tool.
     */
    protected open fun deselectLayer() {
        saveLocalState()
        layerListSettings.selectLayer(null)
        uiStateMenu.pushToolById("imgly_tool_text")
    }

    protected open fun openTextToolMenu() {
        uiStateMenu.pushToolById("imgly_tool_text")
    }

    /**
     * Cycles LEFT to CENTER to RIGHT and back to LEFT; from RIGHT, one tap gives LEFT. The when
     * covers Align's three values, so it needs no else branch.
     */
    protected open fun cycleTextAlign() {
        textAlign = when (textAlign) {
            Align.LEFT -> Align.CENTER
            Align.CENTER -> Align.RIGHT
            Align.RIGHT -> Align.LEFT
        }
        alignItem?.let {
            it.align = textAlign
            listAdapter.invalidateItem(it)
        }

        // The new alignment goes both to the layer config and to the shared text UI state.
        applyTextAlign(textAlign)
       uiStateText.setAlignment(textAlign)
    }

    open fun applyTextAlign(align: Align?) {
        textLayerSettings?.stickerConfig?.setAlignment(align)
        // Both calls are skipped when no text layer or config is held.
        textLayerSettings?.markConfigChanged()
    }

    protected open fun openFontMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_font")
    }

    protected open fun openForegroundColorMenu() {
        saveLocalState()
        uiStateMenu.pushToolById("imgly_tool_text_foreground_color")
    }

    protected open fun openBackgroundColorMenu() {
        uiStateMenu.pushToolById("imgly_tool_text_background_color")
    }


    /**
     * Copies colours and alignment from the layer's config back into the cached items and redraws
     * each row, so the bar shows changes made in other tools. It does nothing without a layer or
     * config.
     */
    open fun updateListItems() {
        textLayerSettings?.stickerConfig?.let {
            foregroundColorItem?.let { cf ->
                cf.color = it.foregroundColor
                listAdapter.invalidateItem(cf)
            }
            backgroundColorItem?.let { cb ->
                cb.color = it.backgroundColor
                listAdapter.invalidateItem(cb)
            }
            alignItem?.let { af ->
                af.align = it.align
                listAdapter.invalidateItem(af)
            }
        }
    }

    /**
     * Passes the negated transform rotation; a rotation of 90 passes -90.
     */
    open fun flipText() {
        textLayerSettings?.updateRotation(
            -stateHandler.getSettings(TransformSettings::class.java).rotation
        )

        saveLocalState()
    }

    /**
     * Fades the whole panel out while sliding it down by the options list's height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(
                    panelView,
                    "translationY",
                    0f,
                    optionsListView.height.toFloat()
                )
            )
            addListener(ViewVisibilityAnimatorListener(panelView))
            duration = 300
        }
    }

    /**
     * Unlike the exit animation, this animates the two lists separately, each fading in while
     * sliding up from its own height.
     */
    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(
                    optionsListView,
                    "translationY",
                    optionsListView.height.toFloat(),
                    0f
                ),
                ObjectAnimator.ofFloat(
                    quickOptionListView,
                    "translationY",
                    quickOptionListView.height.toFloat(),
                    0f
                )
            )
            addListener(ViewVisibilityAnimatorListener(optionsListView, quickOptionListView))
            duration = 300
        }
    }

    /**
     * Re-reads the selection, which may now be null or a different text layer, before the items
     * are refreshed.
     */
    override fun refresh() {
        textLayerSettings = currentTextLayerSettings
        updateListItems()
    }

    open fun updateQuickOptionVisibility(menuState: UiStateMenu) {
        // This is an identity check against this instance, so the quick options hide whenever
        // another panel is active; INVISIBLE keeps their space.
        quickOptionListView.visibility =
            if (menuState.activePanel === this@TextOptionToolPanel) View.VISIBLE else View.INVISIBLE
    }

   open fun commitChanges() {
        // Nothing is saved or pushed while the panel is detached.
        if (isAttached) {
            saveEndState()
            openTextToolMenu()
        }
    }

    open fun onHistoryChanged(historyState: HistoryState) {
        // Only ToggleItems are touched. Undo and redo are enabled when one step is possible, and
        // every toggle row is redrawn, even where nothing changed.
        for (element in quickOptionList) {
            if(element !is ToggleItem)
                continue
            // 12 is redo, 11 is undo
            if (element.type == 12 || element.type == 11) {
                val enable =
                    element.type == 12 && historyState.canRedo(1) ||
                        element.type == 11 && historyState.canUndo(
                        1
                    )

               element.isEnabled = enable
            }
            quickListAdapter.invalidateItem(element)
        }
    }

    /**
     * Types 0 to 12 map to the actions below; any other type is ignored.
     */
    override fun onItemClick(entity: OptionEntity) {
        when (entity.type) {
            0 -> deselectLayer()
            1 -> openTextToolMenu()
            2 -> openFontMenu()
            3 -> openForegroundColorMenu()
            4 -> openBackgroundColorMenu()
            5 -> cycleTextAlign()
            6 -> setTextOutline(false)
            7 -> setTextOutline(true)
            8 -> removeTextLayer()
            9 -> commitTextLayer()
            10 -> flipText()
            11 -> undoLocalState()
            12 -> redoLocalState()
        }
    }

    /**
     * The type 8 toggle is enabled only while the selected layer is unlocked; as in
     * onHistoryChanged, every toggle row is redrawn.
     */
    open fun updateQuickToggleStates() {
        for (element in quickOptionList) {
            if (element !is ToggleItem) continue

            if (element.type == 8) {
                element.isEnabled =
                    !layerListSettings.isLayerLocked(layerListSettings.selectedLayer)
            }
            quickListAdapter.invalidateItem(element)
        }
    }

    companion object {
        private val layoutResId = LayoutIds.textOptionPanel
    }
}
