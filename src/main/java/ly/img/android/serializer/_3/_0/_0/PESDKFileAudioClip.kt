package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/** An audio track over the video: its asset, where on its own time it starts, and how long it plays (the trimmed video's length), in seconds. */
data class PESDKFileAudioClip(@Required var identifier: String = "", var startTime: Double = 0.0, var duration: Double = 0.0)
