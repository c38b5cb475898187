package ly.img.android.serializer._3._0._0

/** A sprite (a layer over the image) of the settings document; its [type] tells the reader which one it is. */
sealed class PESDKFileSprite {
    abstract var type: String
}
