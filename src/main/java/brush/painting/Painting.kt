package brush.painting

import model.Brush
import java.util.concurrent.locks.ReentrantLock

/**
 * The strokes painted on the image, in the order they were drawn, one [Chunk] each. The layer
 * that shows them hears of each change through its [Listener].
 */
class Painting {

    interface Listener {
        fun onChunkAdded(painting: Painting, newChunk: Chunk)

        fun onChunkRemoved(painting: Painting, removedChunk: Chunk)

        fun onPaintChunksChanged(painting: Painting)

        fun onPaintingChanged(painting: Painting)
    }

    /** The chunks; a reader that walks them from another thread holds [lock] while it does. */
    class ChunkList : ArrayList<Chunk>() {
        private val listLock = ReentrantLock()

        fun lock(): ChunkList {
            listLock.lock()
            return this
        }

        fun unlock() = listLock.unlock()
    }

    val paintChunks = ChunkList()

    private val listeners = ArrayList<Listener>()
    private var currentChunk: Chunk? = null
    private var changed = false

    fun addCallback(listener: Listener) = synchronized(listeners) { listeners.add(listener) }

    fun removeCallback(listener: Listener) = synchronized(listeners) { listeners.remove(listener) }

    private fun notify(call: (Listener) -> Unit) = synchronized(listeners) { listeners.toList() }.forEach(call)

    /** Whether the chunks changed since the last call. */
    fun hasChanged(): Boolean = changed.also { changed = false }

    /** Starts a new stroke, a new chunk, with [brush]. */
    fun startStroke(brush: Brush) {
        val chunk = Chunk(brush)
        currentChunk = chunk
        modify { add(chunk) }
        notify { it.onChunkAdded(this, chunk) }
    }

    /** Adds a point, relative to the image, to the stroke in progress. */
    fun addPoint(point: FloatArray) {
        currentChunk?.let {
            it.points.add(point)
            notify { listener -> listener.onPaintingChanged(this) }
        }
    }

    /** Ends the stroke in progress; false if there was none. */
    fun hasStrokeEnded(): Boolean {
        val chunk = currentChunk ?: return false
        chunk.finish()
        currentChunk = null
        return true
    }

    /** Removes the last stroke (undo); false if there is none. */
    fun removeLastChunk(): Boolean {
        val chunk = modify { removeLastOrNull() } ?: return false
        if (chunk === currentChunk) currentChunk = null
        notify { it.onChunkRemoved(this, chunk) }
        notify { it.onPaintChunksChanged(this) }
        return true
    }

    private fun <T> modify(change: ChunkList.() -> T): T {
        paintChunks.lock()
        try {
            changed = true
            return paintChunks.change()
        } finally {
            paintChunks.unlock()
        }
    }
}
