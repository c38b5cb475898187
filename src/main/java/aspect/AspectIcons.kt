package aspect

import resources.R

/** The icons of the crop aspects that have one of their own. */
object AspectIcons {
    @JvmField
    val FREE = R.drawable.imgly_icon_custom_crop
}
