package ly.img.android.serializer._3._0._0

/** An operation of the settings document; its [type] tells the reader which one it is. */
sealed class PESDKFileOperation {
    abstract var type: String

    /** The options of an operation. */
    interface Options
}
