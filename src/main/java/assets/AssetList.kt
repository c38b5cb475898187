package assets

import app.model.Asset

/**
 * The assets of one kind that the editor offers (AssetConfig.getOrCreateAssetList).
 */
class AssetList<T : Asset> : ArrayList<T>()
