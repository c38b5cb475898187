package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/** A text layer: its text, font, colours, alignment, and its place (centre, rotation, font size and maximal width relative to the image). */
data class PESDKFileTextSpriteOptions(
    @Required var text: String = "",
    @Required var fontIdentifier: String = "",
    var color: PESDKFileSuperColor = PESDKFileSuperColor(),
    var backgroundColor: PESDKFileSuperColor = PESDKFileSuperColor(),
    var alignment: String = "center",
    @Required var position: PESDKFileVector = PESDKFileVector(),
    var rotation: Double = 0.0,
    var fontSize: Double = 0.05,
    var maxWidth: Double = -1.0,
    var flipHorizontally: Boolean = false
)
