package slider

/** The value that the sticker options' slider edits, with the range the slider spans for it; NONE hides it. */
enum class SliderOption(val min: Float, val max: Float) {
    NONE(-1f, 1f),
    OPACITY(0f, 1f),
    SATURATION(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    CONTRAST(-1f, 1f)
}
