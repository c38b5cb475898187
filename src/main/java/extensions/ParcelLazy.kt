package extensions

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.utils.LazyHolder

/**
 * Writes the holder's value only when it was made or set already, so parcelling never makes it.
 */
fun <T : Parcelable?> Parcel.writeLazy(holder: LazyHolder<T>, flags: Int) {
  val isInitialized = holder.isInitialized
  writeInt(if (isInitialized) 1 else 0)
  if (isInitialized) writeParcelable(holder.get(), flags)
}

/**
 * Reads what [writeLazy] wrote; a holder written without a value stays lazy.
 */
fun <T : Parcelable?> Parcel.readLazy(holder: LazyHolder<T>, loader: ClassLoader) {
  @Suppress("UNCHECKED_CAST")
  if (readInt() == 1) holder.set(readParcelable<Parcelable>(loader) as T)
}
