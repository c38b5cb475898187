/*
 * Lets the user pick an overlay image, choose its blend mode and set its intensity, writing every
 * change into OverlaySettings and committing it at once. The three state objects are fetched from
 * the StateHandler when the panel is built, while views, adapters and the slider only exist after
 * onAttached has run. Overlay choices go through applyOverlay, blend-mode choices and slider moves
 * write the settings directly, and syncControlsWithSettings then pushes the stored values back
 * into the controls. The slider and the options container are shown or hidden by AnimatorSets that
 * start from the views' current alpha and offset. A DelayedNotifier hides the container again
 * after a pause while autoHideEnabled is set.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import app.model.OverlayOption
import entity.BlendModeEntity
import entity.OverlayEntity
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DelayedNotifier
import ly.img.android.pesdk.utils.ViewVisibilityAnimatorListener
import resources.R

/**
 * This tool panel lets users apply a predefined overlay to the image and adjust
 * the opacity and the blend mode of it.
 */
open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnChangeListener {
    /**
     * Fetched once per panel; every read and write below goes through these shared state objects.
     */
    private val assetConfig = stateHandler[AssetConfig::class]
    private val overlaySettings = stateHandler[OverlaySettings::class]
    private val uiConfigOverlay = stateHandler[UiConfigOverlay::class]

    // Hides the options container again after a delay.
    private val hideDelayHandler = DelayedNotifier<Enum<*>>(null).setCallback { animateContainer(false, true) }
    override fun getLayoutResource() = layoutResourceId

    // UI elements
    private var sliderAnimator: Animator? = null
    /**
     * Every view and adapter field stays null until onAttached, so all uses go through safe calls.
     */
    private var seekSlider: SeekSlider? = null
    private var optionsContainer: View? = null
    private var overlayListView: HorizontalListView? = null
    private var blendModeListView: HorizontalListView? = null
    private var overlayAdapter: OptionListAdapter? = null
    private var blendModeAdapter: OptionListAdapter? = null

    // The animator for the options container
    private var containerAnimator: Animator? = null
    /**
     * Fades the panel in while sliding it up over 300 ms. The slide distance is the overlay list's
     * height, or the panel's own height while the list is not yet attached.
     */
    override fun createShowAnimator(panelView: View) = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", (overlayListView ?: panelView).height.toFloat(), 0f)
        )
        addListener(ViewVisibilityAnimatorListener(panelView))
        duration = 300
    }

    /**
     * Mirror of the show animator: fades out and slides down by the same distance.
     */
    override fun createExitAnimator(panelView: View) = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, (overlayListView ?: panelView).height.toFloat())
        )
        addListener(ViewVisibilityAnimatorListener(panelView))
        duration = 300
    }

    /**
     * Names OverlaySettings as the only settings class this panel reports to its base class for
     * history handling.
     */
    override fun getHistorySettings(): Array<Class<OverlaySettings>> {
        return arrayOf(OverlaySettings::class.java)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Each lookup may return null if the layout lacks that id; later code tolerates this
        // through safe calls.
        optionsContainer = panelView.findViewById(R.id.optionsContainer)
        seekSlider = panelView.findViewById(R.id.seekSlider)
        overlayListView = panelView.findViewById(R.id.overlayListView)
        blendModeListView = panelView.findViewById(R.id.blendModeListView)

        overlayAdapter = OptionListAdapter().apply {
            add(uiConfigOverlay.overlayList)
            setOnItemSelectedListener { entityAdapterItem ->
                if (entityAdapterItem is OverlayEntity) {
                    applyOverlay(entityAdapterItem)
                }
            }
            // The initial highlight matches the stored overlay by versioned id, not by object
            // identity.
            setSelection(uiConfigOverlay.overlayList.findById(overlaySettings.overlayOption.getVersionedId()))
        }

        blendModeAdapter = OptionListAdapter().apply {
            add(uiConfigOverlay.blendModeList)
            setOnItemSelectedListener { entityAdapterItem ->
                if (entityAdapterItem is BlendModeEntity) {
                    // The blend mode is stored first, the list is scrolled to the chosen entry,
                    // and only then are the settings committed.
                    overlaySettings.blendMode = entityAdapterItem.mode
                    blendModeListView?.scrollEntityIntoView(entityAdapterItem)
                    overlaySettings.commit()
                }
            }
            // Highlights the first blend entry whose mode equals the stored one; if none matches,
            // null is passed.
            setSelection(uiConfigOverlay.blendModeList.firstOrNull {
                (it as BlendModeEntity).mode == overlaySettings.blendMode
            })
        }

        // The outer let only guards against null; the body reads the properties again through safe
        // calls.
        overlayListView?.let {
            overlayAdapter?.let {
                overlayListView?.adapter = it
                overlayListView?.scrollToPosition(it.selectionIndex)
            }
        }
        blendModeListView?.let {
            blendModeAdapter?.let {
                blendModeListView?.adapter = it
                blendModeListView?.scrollToPosition(it.selectionIndex)

                // Restart the auto-hide timer on every touch
                blendModeListView?.setOnTouchListener { _, _ ->
                    if (autoHideEnabled) hideDelayHandler.withDelay(2000)
                    // Returning false leaves the touch unconsumed, so the list still scrolls
                    // normally while the timer restarts.
                    false
                }
            }
        }

        seekSlider?.let { slider ->
            slider.setTextRange(0f, 1f)
            // 255 steps over the range 0 to 1, so each step changes the intensity by 1/255.
            slider.setSteps(255)
            slider.setValue(overlaySettings.blendIntensity)
            slider.setOnSeekBarChangeListener(this)
            // Starts the slider pushed down by its own height so that animateSlider(true) slides
            // it up into place. The height is 0 if layout has not happened yet.
            slider.translationY = slider.height.toFloat()
        }

        // If the overlay is set to "None" on open, hide the slider and the blend mode
        // options. This means, we have to animate them out without the animation delay.
        animateSlider(OverlayOption.NONE != overlaySettings.overlayOption)
        // No start delay here, so the controls appear or vanish as soon as the panel opens.
        animateContainer(OverlayOption.NONE != overlaySettings.overlayOption, false)
    }

    /**
     * Apply the given overlay.
     *
     * @param entity The overlay to be applied
     */
    open fun applyOverlay(entity: OverlayEntity) {
        // Resolves the entity against the asset list registered for OverlayOption.
        val overlayOption =
            entity.getAsset(assetConfig.getOrCreateAssetList(OverlayOption::class.java))

        // Without asset data, only a toast is shown; the settings and the UI stay unchanged.
        if (overlayOption == null) {
            Toast.makeText(
                AppContext.context,
                "Missing asset data for ${entity.identifier}",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // For the "none" entry, the blend mode is left as it is.
        if ("imgly_overlay_none" != entity.identifier) {
            // Tapping the overlay that is already active cycles to the next blend mode and wraps
            // at the end. With 5 modes and the selection at index 4, currentIndex is 5, which is
            // at least count, so index 0 is used.
            if (overlayOption.getVersionedId() == overlaySettings.overlayOption.getVersionedId()) {
                blendModeAdapter?.let { blendModeAdapter ->
                    val currentIndex =
                        blendModeAdapter.selectionIndex + 1
                    val insertIndex = if (currentIndex >= blendModeAdapter.count) 0 else currentIndex
                    (blendModeAdapter.getItem(insertIndex) as? BlendModeEntity)?.let {
                        overlaySettings.blendMode = it.mode
                    }
                }
            } else {
                // Choosing a different overlay applies that overlay's own default blend mode.
                overlaySettings.blendMode = overlayOption.blendMode
            }
        }

        overlaySettings.overlayOption = overlayOption
        // The intensity is reset to the overlay's opacity on every apply, including when the same
        // overlay is tapped again.
        overlaySettings.blendIntensity = overlayOption.opacity
        overlaySettings.commit()
        overlayListView?.scrollEntityIntoView(entity)
        // Runs after commit, so the list highlight and the slider show the values just stored.
        syncControlsWithSettings()

        // Hide the overlay options if the overlay is set to "None".
        if ("imgly_overlay_none" == entity.identifier) {
            animateSlider(false)
            animateContainer(false, false)
        } else {
            animateSlider(true)
            animateContainer(true, false)
            if (autoHideEnabled) {
                // After 2 s the notifier calls animateContainer(false, true), which hides the
                // container after another 300 ms start delay.
                hideDelayHandler.withDelay(2000)
            }
        }
    }

    // Set the UI elements that are associated with the overlay settings to the current values
    // of the overlay settings.
    protected open fun syncControlsWithSettings() {
        // Set the current blend mode.
        blendModeListView?.let { listView ->
            blendModeAdapter?.let {
                // Finds the blend entity for the stored mode; if none matches, the selection is
                // set to null.
                val currentBlendMode = uiConfigOverlay
                    .blendModeList
                    .firstOrNull { item -> (item as BlendModeEntity).mode == overlaySettings.blendMode }
                it.setSelection(currentBlendMode)
                listView.startSmoothScrollTo(it.selectionIndex, true)
            }
        }
        // Set the current blend intensity.
        seekSlider?.value = overlaySettings.blendIntensity
    }

    override fun onDetached() {}

    // This is called when the user moves the intensity slider.
    override fun onValueChanged(bar: SeekSlider, value: Float) {
        // Commits on every move rather than only when the drag ends, so the image follows the
        // slider live.
        overlaySettings.blendIntensity = value
        overlaySettings.commit()
    }

    override fun onValueChangeFinished(bar: SeekSlider, value: Float) {}

    // This triggers the animation that hides or shows the options container.
    private fun animateContainer(animateIn: Boolean, longDelay: Boolean) {
        // Does nothing before onAttached, or if the layout has no options container.
        val optionsContainer = optionsContainer ?: return

        // we cancel the last animation and start a new one.
        containerAnimator?.cancel()

        // The previous animation is cancelled, and this one starts from the current alpha and
        // offset. An interrupted fade at alpha 0.4 therefore continues from 0.4 instead of
        // jumping.
        containerAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    optionsContainer,
                    "alpha",
                    optionsContainer.alpha,
                    if (animateIn) 1f else 0f
                ),
                ObjectAnimator.ofFloat(
                    optionsContainer,
                    "translationY",
                    optionsContainer.translationY,
                    if (animateIn) 0f else optionsContainer.height.toFloat()
                )
            )
            addListener(ViewVisibilityAnimatorListener(optionsContainer))
            // Only the auto-hide callback asks for this delay.
            if (longDelay) startDelay = 300
            start()
        }
    }

    // this changes the visibility of the seek bar
    // it also updates the stage overlapping
    private fun animateSlider(animateIn: Boolean) {
        // Does nothing if there is no slider; as with the container, any running slider animation
        // is cancelled first.
        val seekSlider = seekSlider ?: return
        // we cancel the last animation
        sliderAnimator?.cancel()

        // Both properties animate from their current values. Hiding moves the slider down by its
        // own height.
        sliderAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    seekSlider,
                    "alpha",
                    seekSlider.alpha,
                    if (animateIn) 1f else 0f
                ),
                ObjectAnimator.ofFloat(
                    seekSlider,
                    "translationY",
                    seekSlider.translationY,
                    if (animateIn) 0f else seekSlider.height.toFloat()
                )
            )
            if (animateIn) {
                val location =
                    IntArray(2)
                seekSlider.getLocationOnScreen(location)
                // Reports the slider's resting top edge, which is its on-screen top minus its
                // current offset. A top at 1800 px with a 120 px offset gives 1680.
                updateStageOverlapping((location[1] - seekSlider.translationY).toInt())
            } else {
                // -1 is passed when the slider is being hidden.
                updateStageOverlapping(-1)
            }
            addListener(ViewVisibilityAnimatorListener(seekSlider))
            start()
        }
    }

    /**
     * The companion object for the overlay tool panel.
     */
    companion object {
        /**
         * The single layout shared by all instances and returned by getLayoutResource.
         */
        private val layoutResourceId = R.layout.imgly_panel_tool_overlay

        /**
         *  This can be used to enable or disable if the panel should auto hide or not.
         */
        @JvmField
        var autoHideEnabled = true
    }
}
