package aspect

/** What a crop aspect of the transform tool allows: any crop, a square, or the ratio that its id names. */
enum class AspectType {
    FREE, ONE_TO_ONE, RATIO
}
