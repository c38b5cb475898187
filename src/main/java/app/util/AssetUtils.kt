package app.util

import app.model.Asset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.reflect.KClass

/** Finds the assets that the asset config holds. */
object AssetUtils {
    /** The asset of [assetClass] with [id]; throws when the config holds none. */
    @JvmStatic
    fun <T : Asset> getAsset(assetConfig: AssetConfig, assetClass: KClass<T>, id: String): T =
        assetConfig.getOrCreateAssetList(assetClass.java).firstOrNull { it.assetId == id }
            ?: throw NoSuchElementException("No ${assetClass.java.simpleName} with the id $id")
}
