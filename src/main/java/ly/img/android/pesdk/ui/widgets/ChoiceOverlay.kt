/*
 * Shows a yes/no overlay that inflates its own layout, is added to a caller's root ViewGroup by
 * show or showWithLabels, and fades in. The positive button reports true. The negative button and
 * the background report false. Each click first notifies the listener and then detaches the
 * overlay. The parent field records attachment, so show adds the view only once and dismiss does
 * nothing while the overlay is detached.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import ui.config.IdRes
import ui.config.LayoutRes

internal open class ChoiceOverlay(context: Context?) : RelativeLayout(context) {
    fun interface ChoiceListener {
        fun onResult(result: Boolean)
    }

    private val negativeClickListener = android.view.View.OnClickListener {
        onNegativeClick(it)
    }

    private val positiveClickListener = android.view.View.OnClickListener {
        onPositiveClick(it)
    }

    private var listener: ChoiceListener? = null

    private var parent: ViewGroup? = null

    init {
        val rootView = View.inflate(context, LayoutRes.CHOICE_OVERLAY, this)

        rootView.findViewById<View>(IdRes.POSITIVE_BUTTON).apply {
            setOnClickListener(positiveClickListener)
        }

        rootView.findViewById<View>(IdRes.NEGATIVE_BUTTON).apply {
            setOnClickListener(negativeClickListener)
        }

        rootView.findViewById<View>(IdRes.BACKGROUND).apply {
            setOnClickListener(negativeClickListener)
        }
    }

    private fun onPositiveClick(view: View?) {
        listener?.onResult(true)
        dismiss()
    }

    private fun onNegativeClick(view: View?) {
        listener?.onResult(false)
        dismiss()
    }

    /**
     * Clearing parent after removal lets a later show call attach the overlay again.
     */
    open fun dismiss() {
        parent?.let {
            it.removeView(this)
            parent = null
        }
    }

    /**
     * Returns this so the call can be chained before show; a later call replaces the earlier
     * listener.
     */
    open fun setListener(listener: (result: Boolean) -> Unit) =
            apply {
                this.listener = ChoiceListener {
                    listener(it)
                }
            }

    open fun show(
            rootView: android.view.View
    ) {
        // The id is what isShowing searches for, and alpha is zeroed first so the 300 ms fade
        // starts from invisible. A rootView that is not a ViewGroup throws ClassCastException.
        if (parent == null) {
            val rootView = rootView as ViewGroup
            this@ChoiceOverlay.id = IdRes.CHOICE_OVERLAY
            rootView.addView(this)
            this.parent = rootView
            alpha = 0f
            AnimatorSet().apply {
                playTogether(
                        ObjectAnimator.ofFloat(
                                this@ChoiceOverlay,
                                "alpha",
                                alpha,
                                1f))
                duration = 300
                start()
            }
        }
    }

    open fun showWithLabels(
            rootView: android.view.View,
            title: String? = null,
            message: String? = null,
            positiveLabel: String? = null,
            negativeLabel: String? = null
    ) {
        // Null arguments keep the current text. Labels are set even when the overlay is already
        // shown, though show then adds nothing.
        title?.let {
            findViewById<TextView?>(IdRes.TITLE)?.text = it
        }

        message?.let {
            findViewById<TextView?>(IdRes.MESSAGE)?.text = it
        }

        positiveLabel?.let {
            findViewById<TextView?>(IdRes.POSITIVE_BUTTON)?.text = it
        }

        negativeLabel?.let {
            findViewById<TextView?>(IdRes.NEGATIVE_BUTTON)?.text = it
        }

        show(rootView)
    }

    companion object {
        /**
         * Dismisses the visible choice overlay. Does simulate a negative button click.
         *
         * @return true if the overlay was visible. false if not.
         */
        fun isShowing(rootView: android.view.View): Boolean {
            // Returns true only when a view with the overlay id exists and is a ChoiceOverlay,
            // after invoking its negative click, which reports false and detaches it.
            return (rootView as ViewGroup).findViewById<View?>(IdRes.CHOICE_OVERLAY)
                    ?.let { it as? ChoiceOverlay }
                    ?.apply {
                        negativeClickListener.onClick(this)
                    } != null
        }
    }
}
