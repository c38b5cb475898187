package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/** The focus blur: its kind (radial, mirrored, linear, gaussian), strength, centre, sharp radius, gradient width and rotation. */
data class PESDKFileFocusOptions(
    @Required var type: String = "radial",
    var intensity: Float = 0.5f,
    var position: PESDKFileVector = PESDKFileVector(0.5, 0.5),
    var radius: Double = 0.1,
    var width: Double = 0.2,
    var rotation: Float = 0f
) : PESDKFileOperation.Options
