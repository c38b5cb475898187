package ly.img.android.pesdk.backend.model.state.manager

import ly.img.android.Event
import ly.img.android.Product

/**
 * Holds settings states and answers license and configuration queries.
 */
interface SettingsStateHolder : StateHolder {

    /**
     * Same lookup as getState, keyed by a Java class of a Settings type.
     */
    fun <StateClass : Settings<*>> getStateByClass(clazz: Class<StateClass>?): StateClass

    fun isLicensed(event: Event): Boolean

    fun getConfig(): Product

}
