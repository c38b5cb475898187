package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Base of the settings models that a [SettingsList] holds and a Parcel carries: a holder builds
 * them with their public no-argument constructor, attaches them and calls [initialize]; a
 * [StateHandler] then locks or unlocks their values by the licence ([updateLockStates]).
 */
abstract class Settings<E : Enum<*>> : SettingsBase<E>, Parcelable, Cloneable {

    constructor() : super()

    /** For a model that names the enum of its events (the Java UI configs). */
    @Suppress("UNUSED_PARAMETER")
    constructor(eventClass: Class<E>) : super()

    protected constructor(parcel: Parcel?) : super(parcel)

    /** Called once the model is attached to its holder; for subclasses that set up after that. */
    open fun initialize() {}

    /** Locks or unlocks the values by what the holder's licence allows. */
    open fun updateLockStates() {}

    /** True when a value differs from its default. */
    abstract fun hasChanges(): Boolean

    public override fun clone(): Any = super.clone()

    override fun describeContents(): Int = 0

    /** A copy of [value] to keep for undo: [restoreValue] makes it the value again. */
    protected fun dumpValue(value: Any?, strategy: RevertStrategy): Any? = when (strategy) {
        RevertStrategy.NONE -> null
        RevertStrategy.CLONE_REVERT -> cloneOf(value)
        RevertStrategy.SETTINGS_LIST_REVERT -> (value as List<*>).map { ImglySettings.ListItem(it as ImglySettings) }
        RevertStrategy.REVERTIBLE_INTERFACE -> (value as? ValueHolder<*>)?.value
        RevertStrategy.PRIMITIVE -> value
    }

    /** The value to put back from a [dumpValue] result, which stays untouched for a later revert. */
    protected fun restoreValue(dump: Any?, strategy: RevertStrategy): Any? =
        if (strategy == RevertStrategy.CLONE_REVERT) cloneOf(dump) else dump

    private fun cloneOf(value: Any?): Any? = value?.let { it.javaClass.getMethod("clone").invoke(it) }
}
