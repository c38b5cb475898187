package resources

/** The drawables of the focus layer (FocusLayer): the centre handle and the arrows of the area's edge. */
object FocusDrawables {
    @JvmField val centerHandle = R.drawable.imgly_icon_focus_center_thumb
    @JvmField val arrow = R.drawable.imgly_icon_focus_arrow
}
