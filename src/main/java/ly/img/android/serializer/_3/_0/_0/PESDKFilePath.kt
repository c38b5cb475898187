/*
 * A brush stroke compared and hashed by its points' content, so equal strokes in two documents
 * match.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/** One brush stroke: its brush and its points. */
class PESDKFilePath {
    /**
     * read sets it from the required brush key; reading it before it is set throws.
     */
    @Required lateinit var brush: PESDKFileBrushFace
    @Required var points: Array<PESDKFileVector> = arrayOf()

    override fun equals(other: Any?) = other is PESDKFilePath && brush == other.brush && points.contentEquals(other.points)

    override fun hashCode() = brush.hashCode() * 31 + points.contentHashCode()

    override fun toString() = "PESDKFilePath(brush=$brush, points=${points.contentToString()})"
}
