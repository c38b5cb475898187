package overlay

/** The labels of the blend modes that the overlay tool offers. */
object BlendModeNames {
    const val NORMAL = "Normal"
    const val MULTIPLY = "Multiply"
    const val OVERLAY = "Overlay"
    const val SCREEN = "Screen"
    const val LIGHTEN = "Lighten"
    const val SOFT_LIGHT = "Soft light"
    const val HARD_LIGHT = "Hard light"
    const val DARKEN = "Darken"
    const val COLOR_BURN = "Color burn"
}
