package ly.img.android.pesdk.utils

import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Parcelable
import ly.img.android.AppContext

/** Android's form for an asset: file:///android_asset/path. */
private const val ASSET_PATH = "/android_asset/"

fun Uri.isAssetUri() = scheme == "file" && path?.startsWith(ASSET_PATH) == true

fun Uri.isRemote() = scheme == "http" || scheme == "https"

/** Lower-cases the scheme, so "FILE:" and "file:" open alike. */
fun Uri.normalized(): Uri = normalizeScheme()

/** Opens the asset that an asset Uri names; null for any other Uri. */
fun Uri.openAssetFileDescriptor(): AssetFileDescriptor? =
  if (isAssetUri()) AppContext.context.assets.openFd(path!!.substring(ASSET_PATH.length)) else null

/** Uri is Parcelable itself, so it is parcelled as it is. */
fun Uri?.toParcelUri(): Parcelable? = this

fun Uri?.fromParcelUri(): Uri? = this
