package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import ly.img.android.Event
import ly.img.android.Product
import ly.img.android.pesdk.backend.layer.base.LayerBase
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * The live holder of an editing session: it keeps the models of a [SettingsList] (one per key
 * class, created on first request), licenses their values by the list's [Product], and hands
 * each change that a model reports to the listeners registered for it, on the thread that their
 * [StateEventHandler] names.
 */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
class StateHandler(context: Context?, internal val settingsList: SettingsList) : SettingsStateHolder {

    /** Thrown when a context holds no StateHandler. */
    class StateHandlerException(message: String) : Exception(message)

    /** A handler of its own, on a new settings list for the app's product. */
    constructor(context: Context) : this(context, SettingsList(Product.fromContext(context)))

    val product: Product = settingsList.getConfig()

    private val events = SettingsList.eventsClass.getConstructor(StateHandler::class.java).newInstance(this)
    private val sentEvents: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val eventHandlers = ConcurrentHashMap<Class<*>, StateEventHandler>()

    init {
        settingsList.settingsMap.values.toList().forEach {
            it.attachToList(this)
            (it as? Settings<*>)?.updateLockStates()
        }
    }

    override fun getConfig() = product

    override fun isLicensed(event: Event) = product.isLicensed(event)

    /**
     * The model of [stateClass]'s key class: created, attached, initialized and locked by the
     * licence on the first request.
     */
    @Synchronized
    fun <T : SettingsBase<*>> getStateModel(stateClass: Class<T>): T {
        val key = getKeyClass(stateClass)
        return (settingsList.settingsMap[key] ?: getImplementationClass(product, stateClass).getConstructor().newInstance().also {
            settingsList.settingsMap[key] = it
            it.attachToList(this)
            (it as? Settings<*>)?.run {
                initialize()
                updateLockStates()
            }
        }) as T
    }

    fun <T : SettingsBase<*>> getStateModel(stateClass: KClass<T>) = getStateModel(stateClass.java)
    fun <T : SettingsBase<*>> getSettings(stateClass: Class<T>) = getStateModel(stateClass)
    fun <T : SettingsBase<*>> getSettingsModel(stateClass: Class<T>) = getStateModel(stateClass)
    operator fun <T : SettingsBase<*>> get(stateClass: Class<T>) = getStateModel(stateClass)
    operator fun <T : SettingsBase<*>> get(stateClass: KClass<T>) = getStateModel(stateClass.java)
    fun <T : SettingsBase<*>> getState(stateClass: Class<T>) = getStateModel(stateClass)
    override fun <T : SettingsBase<*>> getState(kClass: KClass<T>?) = getStateModel(kClass!!.java)
    override fun <T : Settings<*>> getStateByClass(clazz: Class<T>?) = getStateModel(clazz!!)

    /** Whether this handler holds a model of the class named [className] that has changes. */
    fun hasSetting(className: String) = settingsList.settingsMap.values.any { it.javaClass.name == className && it.hasChanges() }

    /** Whether this handler holds a model of [stateClass] that has changes. */
    fun hasSettingsType(stateClass: Class<*>) = settingsList.settingsMap.values.any { stateClass.isInstance(it) && it.hasChanges() }

    private fun SettingsBase<*>.hasChanges() = (this as? Settings<*>)?.hasChanges() == true

    fun hasChanges() = settingsList.settingsMap.values.any { it.hasChanges() }

    /** The models that this handler holds. */
    internal val models: Collection<SettingsBase<*>> get() = settingsList.settingsMap.values

    fun attachSettings(settings: SettingsBase<*>) = registerEventListener(settings)

    fun detachSettings(settings: SettingsBase<*>) = unregister(settings)

    /**
     * Registers [listener] with the handler class that the event dispatchers name for it, if any:
     * from then on it receives that handler's events.
     */
    fun registerEventListener(listener: Any) {
        val handlerClass = events.findHandlerClass(listener) ?: return
        eventHandlers.getOrPut(handlerClass) {
            (handlerClass.getConstructor().newInstance() as StateEventHandler).apply { bind(this@StateHandler, sentEvents) }
        }.add(listener)
    }

    fun register(listener: Any) = registerEventListener(listener)

    /** A layer attached to the editor's view hears its layer events from now on. */
    fun addLayer(layer: LayerBase) = registerEventListener(layer)

    fun removeLayer(layer: LayerBase) = unregister(layer)

    fun unregister(listener: Any) {
        events.findHandlerClass(listener)?.let { eventHandlers[it]?.remove(listener) }
    }

    /**
     * Sends [event] to each handler that names it: at once for its synchrony events, posted to the
     * main thread or queued on the worker for the others.
     */
    fun notifyChanged(event: String, force: Boolean) {
        sentEvents += event
        for (handler in eventHandlers.values) {
            if (event in handler.synchronyEventNames) handler.callEvent(event, "Synchrony", force)
            if (event in handler.mainThreadEventNames) ThreadUtils.runOnMainThread { handler.callEvent(event, "MainThread", force) }
            if (event in handler.workerThreadEventNames) object : ThreadUtils.WorkerRunnable(event) {
                override fun run() = handler.callEvent(event, "WorkerThread", force)
            }.execute()
        }
    }

    /** A new settings list with copies of this handler's settings, as they are now. */
    fun createSettingsListDump(): SettingsList {
        val parcel = Parcel.obtain()
        try {
            settingsList.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return SettingsList.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** Ends the session: its listeners get no more events and the list's temporary files go. */
    fun release() {
        eventHandlers.clear()
        settingsList.release()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = settingsList.writeToParcel(dest, flags)

    override fun describeContents() = 0

    companion object {
        /** The handler of the editor that [context] belongs to. */
        @JvmStatic
        @Throws(StateHandlerException::class)
        fun getInstance(context: Context): StateHandler {
            var searched: Context? = context
            while (searched != null) {
                if (searched is StateHandlerProvider) return searched.stateHandler
                searched = (searched as? ContextWrapper)?.baseContext
            }
            throw StateHandlerException("$context belongs to no editor with a StateHandler")
        }

        /**
         * The class under which a model of [stateClass] is kept: the top of its own classes (each kind
         * of layer settings is kept apart).
         */
        @JvmStatic
        fun getKeyClass(stateClass: Class<*>): Class<out SettingsBase<*>> {
            var key = stateClass
            while (key.superclass !in BASE_CLASSES) key = key.superclass
            return key as Class<out SettingsBase<*>>
        }

        /** The class to build for [stateClass] under [product]: the save settings of the product. */
        @JvmStatic
        fun getImplementationClass(product: Product, stateClass: Class<*>): Class<out SettingsBase<*>> = when {
            stateClass != SaveSettings::class.java -> stateClass
            product == Product.VESDK -> VideoEditorSaveSettings::class.java
            else -> PhotoEditorSaveSettings::class.java
        } as Class<out SettingsBase<*>>

        private val BASE_CLASSES = setOf(
            SettingsBase::class.java, Settings::class.java, ImglySettings::class.java, ImglyState::class.java,
            AbsLayerSettings::class.java, SpriteLayerSettings::class.java,
        )
    }
}
