package ly.img.android.serializer._3._0._0

/** Where an asset's data is found. */
data class PESDKFileAssetData(var uri: String? = null)
