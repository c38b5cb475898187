package ly.img.android.serializer._3._0._0

/** Colour adjustments, each 0 when unchanged (gamma 1): of the image, or of a sticker (brightness, contrast, saturation). */
data class PESDKFileAdjustments(
    var brightness: Float = 0f,
    var contrast: Float = 0f,
    var saturation: Float = 0f,
    var gamma: Float = 1f,
    var blacks: Float = 0f,
    var whites: Float = 0f,
    var shadows: Float = 0f,
    var highlights: Float = 0f,
    var clarity: Float = 0f,
    var exposure: Float = 0f,
    var sharpness: Float = 0f,
    var temperature: Float = 0f
) : PESDKFileOperation.Options
