package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/** The colour adjustments of the image. */
data class PESDKFileAdjustmentsOperation(
    @Required override var type: String = "adjustments",
    @Required var options: PESDKFileAdjustments = PESDKFileAdjustments()
) : PESDKFileOperation()
