/*
 * Keeps a settings object's values in ValueProperty delegates, which add themselves to a shared
 * list in creation order; that position is the key for dumping, reverting and parcelling. Writing
 * to a parcel emits the property count and then one ParcelCache per property. The parcel
 * constructor reads these into parcelCaches. Subclass properties are created only after this base
 * constructor, so each ValueProperty's init takes the cache at its own index. updateLockStates
 * must run before a property leaves UNINITIALIZED; from then on, feature checks decide whether
 * reads and writes reach the stored value.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import ly.img.android.Event
import ly.img.android.Product
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import app.util.DefaultParcelable
import util.concreteClass
import util.readValue
import util.writeValue
import kotlin.reflect.KProperty

/**
 * Base for settings whose values are held in [ValueProperty] instances.
 *
 * @property revertible is true if one of the properties is revertible.
 */
abstract class ImglySettings : Settings<Enum<*>> {

    /**
     * Set in ValueProperty's init once any property has a RevertStrategy other than NONE;
     * updateRevertible clears it when editing is not allowed.
     */
    var revertible: Boolean = false
        private set


    /**
     * Filled only by ValueProperty init, and each entry's position is the index used by dumps and
     * parcel caches, so the order in which properties are created must stay the same between
     * writing and reading.
     */
    private var properties = ArrayList<SettingProperty<*>>()

    /**
     * The recording flag of each property, in the order the properties were created.
     */
    protected val enabledStates by lazy { properties.map { it.isRecordingChanges() }.toTypedArray() }

    /**
     * This will create an instance of [ImglySettings]
     */
    constructor()

    /**
     * True as soon as one property reports a change; locked or still uninitialized properties
     * never count.
     */
    override fun hasChanges(): Boolean {
        return properties.find { it.hasChanged() } != null
    }

    /**
     * Just dumps the current value for each property.
     * The order is equal to the order in which the properties were created.
     */
    protected fun dumpValues(): Array<Any?> {
        return Array(properties.size) {
            properties[it].dumpValue()
        }
    }

    open fun isEditingAllowed() = true

    /** The product of the settings list; [isEnabled] asks its licence for a feature. */
    protected val product: Product
        get() = config

    protected fun isEnabled(event: Event) = hasEvent(event)

    /** Settings that may not be edited are not revertible either (once the licence is known). */
    protected fun updateRevertible() {
        revertible = revertible && isEditingAllowed()
    }
    /**
     * The default ignores which feature is asked for and follows isEditingAllowed;
     * ValueProperty.updateLock passes its licenseFeature here.
     */
    protected open fun isFeatureAllowed(feature: Event?): Boolean = isEditingAllowed()

    protected fun applyDump(dump: Array<Any?>): Boolean {
        var changed = false
        // Dump entries are matched by position, so the dump must come from settings with the same
        // property order. revert is called before the ||, so every property is reverted even once
        // changed is true; because ValueProperty.revert returns true, three such properties give
        // true.
        for ((index, property) in properties.withIndex()) {
            changed = property.revert(dump[index]) || changed
        }
        return changed
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun updateLockStates() {
        super.updateLockStates()
        properties.forEach { it.updateLock() }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.run {
            val writeToParcel = { it: SettingProperty<*> ->
                writeParcelable(ParcelCache(it), 0)
            }
            // The parcel constructor reads this count first and then reads that many ParcelCache
            // entries in the same order.
            writeInt(properties.size)
            properties.forEach(writeToParcel)
        }
    }


    /**
     * Parcelable wrapper for one property's value together with its class, which tells the reading
     * side how to decode the value.
     */
    protected class ParcelCache : DefaultParcelable {
        constructor(property: SettingProperty<*>) {
            valueClass = property.valueClass
            // Without a class the value cannot be decoded, so none is kept.
            value = if (valueClass != null) property.value else null
        }

        constructor(parcel: Parcel) {
            // Read in the same order as writeToParcel writes: the class first, then the value.
            valueClass = parcel.readSerializable() as? Class<*>
            value = parcel.readValue(valueClass)
        }

        private val valueClass: Class<*>?
        val value: Any?

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeSerializable(valueClass)
                writeValue(value, valueClass)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ParcelCache> {
                override fun createFromParcel(parcel: Parcel): ParcelCache {
                    return ParcelCache(parcel)
                }

                override fun newArray(size: Int): Array<ParcelCache?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * UNINITIALIZED lasts until the first updateLock; in that state values can be read and
     * written, but changes are neither reported nor notified.
     */
    private enum class LockState {
        UNLOCKED,
        LOCKED,
        UNINITIALIZED
    }

    /**
     * A single value of these settings. It registers itself on creation and
     * takes over a value restored from a parcel, if there is one.
     */
    inner class ValueProperty<T>(
            value: T
            , override val valueClass: Class<*>?
            , private val revertStrategy: RevertStrategy
            , private val recordChanges: Boolean
            , private val callOnChange: Array<String>
            , private val licenseFeature: Event?
            , private val beforeDump: (() -> Unit)?
            , private val afterDump: (() -> Unit)?
            , private val beforeRevert: (() -> Unit)?
            , private val afterRevert: (() -> Unit)?
    ) : SettingProperty<T> {

        override var value: T? = value

        /**
         * Reference point for hasChanged, and the value returned while the property is LOCKED.
         */
        private val initialValue: T? = value

        private var lockState = LockState.UNINITIALIZED


        init {
            val index = properties.size
            // Only settings built from a parcel have caches; the slot is emptied after use, so the
            // value is taken once.
            parcelCaches.getOrNull(index)?.let {
                restoreFromParcel(it)
                parcelCaches[properties.size] = null
            }

            properties += this
            // Any property with a strategy other than NONE marks the whole settings object
            // revertible.
            revertible = revertible || revertStrategy != RevertStrategy.NONE
        }

        override fun hasChanged(): Boolean = when (lockState) {
            // A property with recordChanges false never counts as changed, even if its value
            // differs from initialValue.
            LockState.UNLOCKED -> recordChanges && initialValue != value
            LockState.UNINITIALIZED,
            LockState.LOCKED -> false
        }

        override fun isRecordingChanges() = recordChanges

        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>) = getDelegateValue(thisRef, property)

        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) = setDelegateValue(thisRef, property, value)

        override fun getDelegateValue(thisRef: Settings<*>, property: KProperty<*>): T {
            // When LOCKED, the caller sees initialValue, because updateLock has nulled value.
            if (lockState != LockState.UNLOCKED && lockState != LockState.UNINITIALIZED)
                return initialValue as T
            return value as T
        }

        override fun updateLock() {
            // Runs from updateLockStates; a denied feature drops the current value.
            if (isFeatureAllowed(licenseFeature)) {
                lockState = LockState.UNLOCKED
            } else {
                value = null
                lockState = LockState.LOCKED
            }
        }

        @Suppress("EXPOSED_PARAMETER_TYPE")
        override fun restoreFromParcel(parcelCache: ParcelCache) {
            // A null valueClass leaves the value untouched.
            valueClass?.let {
                value = if (Collection::class.java.isAssignableFrom(it)) {
                    // Collections are rebuilt as a new instance of a concrete collection class.
                    val col = concreteClass(it).newInstance() as MutableCollection<Any?>
                    (parcelCache.value as? Collection<Any?>)?.let { restored -> col.addAll(restored) }
                    col as T
                } else parcelCache.value as T
            }
        }

        override fun setDelegateValue(thisRef: Settings<*>, property: KProperty<*>, newValue: T) {
            when (lockState) {
                LockState.UNLOCKED -> {
                    value = newValue
                    // Only in UNLOCKED is each listed name passed to notifyChanged, after the
                    // value is stored.
                    callOnChange.forEach {
                        notifyChanged(it)
                    }
                }
                LockState.UNINITIALIZED -> {
                    // Values set before the first updateLock raise no notifications.
                    value = newValue
                }
                LockState.LOCKED -> {
                    Log.i("IMGLY", "INFO: Your current licence, doesn't allow to edit ${thisRef::class.java.simpleName}. Your changes are ignored")
                }
            }
        }


        override fun revert(restoredValue: Any?): Boolean {
            beforeRevert?.invoke()
            try {
                val newValue = restoreValue(restoredValue, revertStrategy) as? T
                when (revertStrategy) {
                    RevertStrategy.SETTINGS_LIST_REVERT -> {
                        // The existing list is cleared and refilled in place rather than replaced;
                        // restoredValue must be a List, and only its ListItem entries are restored
                        // and added.
                        val list = value as MutableList<Settings<*>>
                        list.clear()
                        (restoredValue as List<*>).forEach {
                            if (it is ListItem) {
                                it.restore()
                                list.add(it.layerSettings)
                            }
                        }
                    }
                    // Only the holder's content is replaced; a value that is not a ValueHolder is
                    // left as it is.
                    RevertStrategy.REVERTIBLE_INTERFACE -> {
                        (value as? ValueHolder<Any?>)
                                ?.let { it.value = newValue }
                    }
                    RevertStrategy.NONE -> Unit
                    else -> value = newValue as T
                }

            } finally {
                // Runs even if restoring throws, so the before and after hooks stay paired;
                // dumpValue does the same with its hooks.
                afterRevert?.invoke()
            }
            return true
        }

        override fun dumpValue(): Any? {
            beforeDump?.invoke()
            try {
                return dumpValue(value, revertStrategy)
            } finally {
                afterDump?.invoke()
            }
        }
    }

    interface SettingProperty<T> {
        val valueClass: Class<*>?
        val value: T?
        fun getDelegateValue(thisRef: Settings<*>, property: KProperty<*>): T

        fun hasChanged(): Boolean
        fun isRecordingChanges(): Boolean
        fun setDelegateValue(thisRef: Settings<*>, property: KProperty<*>, newValue: T)
        fun revert(restoredValue: Any?): Boolean
        fun dumpValue(): Any?

        @Suppress("EXPOSED_PARAMETER_TYPE")
        fun restoreFromParcel(parcelCache: ParcelCache)
        fun updateLock()
    }

    /**
     * Filled only by the parcel constructor; each entry is nulled once its property has taken it.
     */
    private var parcelCaches = mutableListOf<ParcelCache?>()

    /**
     * Settings and their values at the time it was made: [restore] puts the values back. An entry
     * of a dumped layer list, and of a history step.
     */
    class ListItem(val layerSettings: ImglySettings) {
        // The dump is taken when the item is created, so restore brings back the values of that
        // moment.
        private val dump = layerSettings.dumpValues()

        fun restore() = layerSettings.applyDump(dump)
    }

    /**
     * Reads the parcel and load the data from stream
     */
    protected constructor(parcel: Parcel?) : super(parcel) {
        // A null parcel leaves nothing to restore.
        parcel?.run {
            val loader = ParcelCache::class.java.classLoader
            val size = readInt()
            if (size > 0) {
                repeat(size) {
                    parcelCaches += readParcelable<ParcelCache>(loader)
                }
            }

            // Subclass properties are created after this constructor body, so they take their
            // caches in ValueProperty init rather than here.
            properties.forEachIndexed { index, property ->
                property.restoreFromParcel(parcelCaches[index]!!)
                parcelCaches[index] = null
            }
        }
    }

}
