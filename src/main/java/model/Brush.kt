package model

/**
 * A brush that a stroke is painted with: its [size] (the stamp's radius) and the distance of its
 * stamps along the stroke ([stepSize]), as fractions of the image's longer side, its [hardness]
 * (0 fades from the centre, 1 is a hard edge) and its ARGB [color].
 */
data class Brush(val size: Double, val hardness: Double, val color: Int) {
    /** The stamps overlap: a tenth of the brush's size apart. */
    val stepSize: Double
        get() = size / 10
}
