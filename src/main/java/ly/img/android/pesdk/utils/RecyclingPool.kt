package ly.img.android.pesdk.utils

import geometry.ObjectPool
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A simple [LinkedList] with a object [pool] to hold less garbage.
 *
 * @param T generic type of the list
 */
class RecyclingPool<T> {
    /**
     * A pool to recycle [Node] objects
     */
    private val pool: ObjectPool<Node<T>> = ObjectPool<Node<T>>(10000, ::Node)

    /**
     * One fair lock guards both ends, since head and tail are the same node while the pool holds
     * zero or one item; waiting threads get it in arrival order.
     */
    private val putLock: ReentrantLock = ReentrantLock(true)
    private val takeLock: ReentrantLock = putLock

    /**
     * The most left open [Node] of this linked list
     */
    private var head: Node<T> = Node<T>()

    /**
     * A pointer to the last inserted [Node] in this linked list
     */
    private var tail: Node<T> = head

    /**
     * @return true if the pool have an object
     */
    fun hasPooledItem(): Boolean {
        // An empty pool keeps one node whose item is null, so a null head item means nothing is
        // pooled.
        return head.item != null
    }

    /**
     * Get an object form the pool. If no object is available return null.
     *
     * @return the object or null
     */
    fun obtain(): T? {
        var x: T? = null
        var toWaste: Node<T>? = null

        try {
            takeLock.withLock {
                // Get the current head node
                val h = head
                // Get the next Node in the queue
                val first = h.next
                // backup the pooled value
                x = h.item
                // The last node stays as the shared head and tail slot, so only its item is
                // cleared.
                if (first == null) {
                    head.item = null
                } else {
                    // Recycle the head node
                    h.next = null
                    h.item = null
                    // make the next a new head
                    head = first
                    // The old head goes back to the node pool in the finally block, after the take
                    // lock is released.
                    toWaste = h
                }
            }
        } finally {
            // return the recycled node to the pool
            toWaste?.let {
                pool.recycle(it)
            }
        }

        return x
    }

    /**
     * Insert a new object into the pool.
     *
     * @param item the object to be added
     */
    fun recycle(item: T?) {
        putLock.withLock {
            val h = tail

            // A null item at the tail means the list is empty, so that slot is filled instead of
            // linking a new node.
            if (h.item == null) {
                h.item = item
            } else {
                val node = pool.obtain()
                node.next = null
                node.item = item

                h.next = node
                tail = node
            }
        }
    }

    /**
     * A Node in a singly linked list
     *
     * @param T the generic type of this linked list
     */
    internal class Node<T> {
        /**
         * The next Node in the list
         */
        var next: Node<T>? = null

        /**
         * The value of this node
         */
        var item: T? = null
    }
}
