package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/** A point relative to the image, 0 to 1 from its left and top edge. */
data class PESDKFileVector(@Required var x: Double = 0.0, @Required var y: Double = 0.0)
