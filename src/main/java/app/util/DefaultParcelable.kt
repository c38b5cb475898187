/*
 * Supplies Parcelable implementers a describeContents default of 0.
 */
package app.util

import android.os.Parcelable

interface DefaultParcelable: Parcelable {
	override fun describeContents(): Int = 0
}
