package assetlookup

import app.model.Asset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.reflect.KClass

/** The asset of [type] with the id [id]; it must be in the config. */
fun <T : Asset> AssetConfig.requireAssetById(type: KClass<T>, id: String): T =
    getOrCreateAssetList(type.java).firstOrNull { it.assetId == id } ?: throw NoSuchElementException("No ${type.simpleName} $id")
