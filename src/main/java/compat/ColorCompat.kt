package compat

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

/**
 * Reads a colour resource in the given theme, through androidx's ResourcesCompat.
 */
object ColorCompat {
  @JvmStatic
  fun getColor(resources: Resources, id: Int, theme: Resources.Theme?) = ResourcesCompat.getColor(resources, id, theme)
}
