package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.AbstractPesdkView
import ly.img.android.pesdk.ui.activity.UiActivityHelper
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.AnimatorListener
import ui.config.IdRes
import ui.config.LayoutRes
import ui.config.StyleableAttrs
import ui.collection.ViewUtils

/**
 * The bar on the top of each menu that shows the title of the current menu.
 *
 * If a tab content view is referenced by the style attributes, it must be an
 * [TabContentHolder]; it is then connected to the tab bar of this view.
 */
open class ImgLyTitleBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AbstractPesdkView(context, attrs, defStyleAttr) {

    companion object {}

    enum class SlideDirection {
        TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    private val tabContentId: Int

    private var tabContentHolder: TabContentHolder? = null

    private val uiState: UiState by lazy {
        stateHandler.getSettings<UiState>(UiState::class.java)
    }

    private val menuState: UiStateMenu by lazy {
        stateHandler.getSettings<UiStateMenu>(UiStateMenu::class.java)
    }

    /**
     * Inflating here, during property initialisation, puts the layout in place before
     * contentContainer and tabBar below call findViewById. Moving this after them would leave both
     * null.
     */
    private val inflater: LayoutInflater =
        UiActivityHelper.getLayoutInflater(context, defStyleAttr).also {
            it.inflate(LayoutRes.TITLE_BAR, this)
        }

    private val titleViews: MutableList<View> = mutableListOf<View>()
    private var firstTitle = true

    private val contentContainer: ViewGroup? = findViewById<ViewGroup?>(IdRes.CONTENT_CONTAINER)
    private val tabBar: ImgLyTabBar? = findViewById<ImgLyTabBar?>(IdRes.TAB_BAR)

    init {
        // A tabContentId of 0 means no tab content was referenced, and the tab bar is then never
        // wired up.
        val array = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.TITLE_BAR, defStyleAttr, 0)
        tabContentId = array.getResourceId(StyleableAttrs.TITLE_BAR_TAB_CONTENT, 0)
        array.recycle()
    }

    override fun onAttachStateHandler(handler: StateHandler?) {
        super.onAttachStateHandler(handler)

        if (tabContentId != 0 && tabBar != null) {
            val tabContentHolder = with(ViewUtils) { findViewInParents(tabContentId) }
            // A view that is missing or of another type fails this check and throws.
            if (tabContentHolder is TabContentHolder) {
                this.tabContentHolder = tabContentHolder
                tabBar!!.tabContentHolder = tabContentHolder
                // Index 0 keeps the tab bar away from the end of titleViews, which setTitle reads
                // as the current title.
                titleViews.add(0, tabBar!!)
            } else {
                throw RuntimeException("Only ImgLyTabContentHolder is supported for as tabContent.")
            }
        }

        // This is a blank, invisible placeholder. The first setTitle call reuses it instead of
        // animating.
        createTitleView(true).also {
            if (it is TextView) {
                it.text = ""
            }
            it.visibility = View.INVISIBLE
        }
    }

    private fun createTitleView(useTabBar: Boolean): View {
        val tabContentHolder = this.tabContentHolder
        // The tab bar is used only when it was requested and both the bar and a tab content holder
        // exist. Its alpha is reset because an earlier exit animation faded it to 0 without
        // removing it.
        if (useTabBar && tabBar != null && tabContentHolder != null) {
            titleViews.add(tabBar!!)
            tabBar!!.alpha = 1f
            return tabBar!!
        } else {
            return contentContainer?.run {
                val newTitleView = inflater.inflate(LayoutRes.TITLE_TEXT, contentContainer, false) as TextView
                // Inserting at index 0 draws the new title beneath the ones already in the
                // container.
                addView(newTitleView, 0)
                titleViews.add(newTitleView)
                newTitleView
            } ?: TextView(context)
        }
    }

    /**
     * Depending on the direction, this animates the enter and exit of the current title and
     * the following with a cross based slide animation. Removes the exit title when the
     * animation has ended.
     */
    private fun animateTransition(
            exitTitle: View,
            enterTitle: View,
            direction: SlideDirection
    ) {
        val animationTime = 500L

        // Titles slide by half the view height. For a height of 100, the exit title moves to ±50
        // and the enter title starts from ∓50.
        val height = this.height.toFloat()

        AnimatorSet().apply {
            when (direction) {
                SlideDirection.TOP_TO_BOTTOM -> {
                    this.playTogether(
                            ObjectAnimator.ofFloat(exitTitle, "alpha", exitTitle.alpha, 0f),
                            ObjectAnimator.ofFloat(enterTitle, "alpha", 0f, enterTitle.alpha),
                            ObjectAnimator.ofFloat(
                                    exitTitle,
                                    "translationY",
                                    exitTitle.translationY,
                                    height / 2),
                            ObjectAnimator.ofFloat(enterTitle, "translationY", height / -2, 0f)
                    )
                }
                SlideDirection.BOTTOM_TO_TOP -> {
                    this.playTogether(
                            ObjectAnimator.ofFloat(exitTitle, "alpha", exitTitle.alpha, 0f),
                            ObjectAnimator.ofFloat(enterTitle, "alpha", 0f, enterTitle.alpha),
                            ObjectAnimator.ofFloat(
                                    exitTitle,
                                    "translationY",
                                    exitTitle.translationY,
                                    height / -2),
                            ObjectAnimator.ofFloat(
                                    enterTitle,
                                    "translationY",
                                    height / 2,
                                    0f)
                    )
                }
            }

            // The fade target was read from enterTitle.alpha when the animators were built, so it
            // is still the old value. Zeroing it only now keeps the view from showing at full
            // opacity before the animation starts.
            enterTitle.alpha = 0f

            // Only TextViews are detached from the container. The tab bar stays in the layout,
            // faded out, for reuse.
            this.addListener(
                    AnimatorListener(onEnd = {
                        titleViews.remove(exitTitle)
                        if (exitTitle is TextView) {
                            contentContainer?.removeView(exitTitle)
                        }
                    }))

            interpolator = AccelerateDecelerateInterpolator()
            duration = animationTime
            start()
        }
    }

    /**
     * Shows the previous title of the menu
     */
    protected open fun showPreviousTitle() {
        uiState.title?.let {
            setTitle(it.text, false, menuState.isRootMenu)
        }
    }

    /**
     * Shows the next title of the menu
     */
    protected open fun showNextTitle() {
        uiState.title?.let {
            setTitle(it.text, true, menuState.isRootMenu)
        }
    }

    /**
     * Sets the new title of the titleBar.
     *
     * @param title the new Title that should be shown.
     * @param isNext true to slide the new title in from the bottom, false to slide it in from the top.
     * @param isRootMenu if true, the tab bar is shown instead of a text title when a tab content is set.
     */
    fun setTitle(title: CharSequence?, isNext: Boolean, isRootMenu: Boolean) {
        contentContainer ?: return

        // Needs onAttachStateHandler to have run; otherwise titleViews is empty and this throws. The
        // last entry is the title currently shown.
        val currentTitle = titleViews[titleViews.size - 1]
        val newTitle = if (firstTitle) {
            firstTitle = false
            currentTitle
        } else {
            createTitleView(isRootMenu)
        }

        (newTitle as? TextView)?.text = title
        newTitle.visibility = View.VISIBLE

        // Identical views are not animated, for example on the first call or when going from the
        // tab bar to the tab bar.
        if (currentTitle !== newTitle) {
            if (isNext) {
                animateTransition(
                        currentTitle,
                        newTitle,
                        SlideDirection.BOTTOM_TO_TOP)
            } else {
                animateTransition(
                        currentTitle,
                        newTitle,
                        SlideDirection.TOP_TO_BOTTOM)
            }
        }
    }
}
