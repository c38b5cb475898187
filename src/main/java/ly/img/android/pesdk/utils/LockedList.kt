package ly.img.android.pesdk.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list that callbacks may change while it is iterated: each iteration walks the items as they
 * were when it began.
 */
open class LockedList<T> : CopyOnWriteArrayList<T>()
