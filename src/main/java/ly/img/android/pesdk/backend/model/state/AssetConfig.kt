/*
 * Holds the editor's assets both in one flat list and in one AssetList per asset class, built on
 * first request from that flat list. addConfigs writes to both, so a list built later still agrees
 * with one built earlier, and both methods lock on the same instance.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.model.Asset
import assets.AssetList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The assets (filters, stickers, fonts, frames...) that the editor offers, by their asset class.
 */
@Suppress("UNCHECKED_CAST")
open class AssetConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * RevertStrategy.NONE keeps the assets out of undo and redo.
     */
    private val assets: ArrayList<Asset> by ValueProperty(
        ArrayList<Asset>(), ArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * A plain cache, filled only through getOrCreateAssetList.
     */
    private val assetLists = HashMap<Class<*>, AssetList<*>>()

    /** Adds the assets; one with the class and id of an asset already given replaces it. */
    @Synchronized
    fun addConfigs(vararg configs: Asset) = configs.forEach { config ->
        val isReplaced = { it: Asset -> it.getAssetClass() == config.getAssetClass() && it.assetId == config.assetId }
        (getOrCreateAssetList(config.getAssetClass()) as AssetList<Asset>).run { removeAll(isReplaced); add(config) }
        // With the same test, adding two assets of one class and id leaves only the second in the
        // flat list too, so a list built later holds one entry for them.
        assets.removeAll(isReplaced)
        assets.add(config)
    }

    @Synchronized
    fun <T : Asset> getOrCreateAssetList(assetClass: Class<T>): AssetList<T> = assetLists.getOrPut(assetClass) {
        // Runs only when the class has no list yet. After that, only addConfigs changes the list.
        AssetList<T>().apply { assets.forEach { if (it.getAssetClass() == assetClass) add(it as T) } }
    } as AssetList<T>

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)

            override fun newArray(size: Int): Array<AssetConfig?> = arrayOfNulls(size)
        }
    }
}
