package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Shows the views when the animation starts and hides those that it left fully transparent.
 */
class ViewVisibilityAnimatorListener(private vararg val views: View) : AnimatorListenerAdapter() {
  override fun onAnimationStart(animation: Animator) {
    views.forEach { it.visibility = View.VISIBLE }
  }

  override fun onAnimationEnd(animation: Animator) {
    views.forEach { if (it.alpha == 0f) it.visibility = View.INVISIBLE }
  }
}

/** Runs [onEnd] when the animation ends. */
class AnimatorListener(private val onEnd: () -> Unit = {}) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) = onEnd()
}
