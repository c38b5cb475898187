package ly.img.android.sdk.config

/** The snapping of the sprite layers (text, sticker, text design), set on their defaults. */
class Snapping {
    var rotation: Rotation? = null
    var position: Position? = null

    /** Angles in degrees that a rotation snaps to, within [threshold] degrees. */
    class Rotation {
        var enabled: Boolean? = null
        var snapToAngles: Array<Float>? = null
        var threshold: Number? = null
    }

    /** Edge guides as a fraction of the image's side (NaN: off), centre guides, snap distance. */
    class Position {
        var enabled: Boolean? = null
        var snapToTop: Float? = null
        var snapToLeft: Float? = null
        var snapToRight: Float? = null
        var snapToBottom: Float? = null
        var snapToHorizontalCenter: Boolean? = null
        var snapToVerticalCenter: Boolean? = null
        var threshold: Number? = null
    }
}
