package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcelable
import kotlin.reflect.KClass

/**
 * Holds states that can be looked up by their class.
 */
interface StateHolder : Parcelable {

    /**
     * Returns the state whose class is kClass, typed as that class.
     */
    fun <StateClass : SettingsBase<*>> getState(kClass: KClass<StateClass>?): StateClass


}
