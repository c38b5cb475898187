package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonDate

/** When the document was written. */
internal data class PESDKFileMeta(var createdAt: IMGLYJsonDate = IMGLYJsonDate())
