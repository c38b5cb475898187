/*
 * Shows a one-button message overlay. show fills in the title and content, adds the overlay to a
 * caller's root ViewGroup under a fixed id and fades it in over 300 ms. A tap on the confirm
 * button or the background reports true to the listener and then removes the overlay. The parent
 * field records attachment, so show does nothing while the overlay is shown and works again after
 * dismissal.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import ui.config.IdRes
import ui.config.LayoutRes

class MessageOverlay @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    fun interface MessageListener {
        fun onResult(result: Boolean)
    }

    private val clickListener = android.view.View.OnClickListener {
        onConfirmClick(it)
    }

    private var listener: MessageListener? = null

    private var parent: ViewGroup? = null

    init {
        val rootView = View.inflate(context, LayoutRes.MESSAGE_OVERLAY, this)

        rootView.findViewById<View>(IdRes.POSITIVE_BUTTON).apply {
            setOnClickListener(clickListener)
        }

        rootView.findViewById<View>(IdRes.BACKGROUND).apply {
            setOnClickListener(clickListener)
        }
    }

    private fun onConfirmClick(view: View?) {
        listener?.onResult(true)
        dismiss()
    }

    /**
     * Both steps do nothing when parent is already null.
     */
    private fun dismiss() {
        parent?.removeView(this)
        parent = null
    }

    /**
     * Returns this so setListener can be chained before show; a new call replaces the earlier
     * listener.
     */
    fun setListener(listener: (result: Boolean) -> Unit) =
            apply {
                this@MessageOverlay.listener = MessageListener {
                    listener(it)
                }
            }

    fun show(
            title: String,
            content: String,
            rootView: android.view.View,
    ) {
        // Title and content are only updated when the overlay is not attached, so calling show on
        // a visible overlay changes nothing. A rootView that is not a ViewGroup throws
        // ClassCastException.
        if (parent == null) {
            val rootView = rootView as ViewGroup
            findViewById<TextView?>(IdRes.TITLE)?.text = title
            findViewById<TextView?>(IdRes.MESSAGE)?.text = content
            this@MessageOverlay.id = IdRes.MESSAGE_OVERLAY
            rootView.addView(this)
            this.parent = rootView
            this.alpha = 0f
            AnimatorSet().apply {
                playTogether(
                        ObjectAnimator.ofFloat(
                                this@MessageOverlay,
                                "alpha",
                                alpha,
                                1f))
                duration = 300
                start()
            }
        }
    }
}
