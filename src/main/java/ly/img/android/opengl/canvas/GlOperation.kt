package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread
import java.util.Collections
import java.util.WeakHashMap
import kotlin.reflect.KProperty

/**
 * Base of everything that holds GL objects. Each instance is told when the GL context goes away
 * ([onRelease], on the GL thread, while the context is still current) and when a new one is there
 * ([onRebound]); [GlThread] does both for the instances of its own context alone, so that a GL
 * thread that ends (an export's, another editor's) leaves those of the others alive.
 */
abstract class GlOperation {
    /**
     * The GL thread whose context holds this instance's GL objects: the one it was made on, or the
     * one that took it up after that thread ended; null while none had it.
     */
    @Volatile
    private var glThread: Thread? = Thread.currentThread() as? GlThread

    init {
        operations.add(this)
    }

    /** A new GL context is current: the GL objects of the old one are gone and are made again. */
    open fun onRebound() {}

    /** Frees the GL objects; they are made again when next used. */
    open fun onRelease() {}

    /** Frees this object's GL objects now; call it on the GL thread. */
    fun releaseGlContext() = onRelease()

    /**
     * A value made by [initializer] when first read, and made again after the GL context was
     * released, so that it never outlives its GL objects. It can also be set.
     */
    open class SetupInit<T>(private val initializer: () -> T) : GlOperation() {
        private var value: Any? = Unset

        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (value === Unset) value = initializer()
            return value as T
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            this.value = value
        }

        override fun onRelease() {
            value = Unset
        }

        private object Unset
    }

    companion object {
        private val operations: MutableSet<GlOperation> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

        private fun alive() = synchronized(operations) { operations.toList() }

        /** A new context on the calling GL thread: it takes up the instances of the GL threads that ended. */
        internal fun reboundAll() {
            val thread = Thread.currentThread()
            alive().filter { it.glThread?.isAlive != true || it.glThread === thread }.forEach {
                if (it.glThread != null) it.glThread = thread
                it.onRebound()
            }
        }

        /** The calling GL thread's context goes: the instances that it holds are released. */
        internal fun releaseAll() = alive().filter { it.glThread === Thread.currentThread() }.forEach { it.onRelease() }

        /** Runs [block] on a new [GlThread] with its own offscreen context, which ends after it. */
        @JvmStatic
        fun runOnGlThread(block: () -> Unit) = GlThread().run {
            queueEvent(block)
            quit()
            start()
        }
    }
}
