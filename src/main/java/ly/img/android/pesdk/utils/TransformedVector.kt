package ly.img.android.pesdk.utils

import geometry.ObjectPool
import geometry.Recyclable
import geometry.Recycle
import geometry.TransformMatrix
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KProperty

/**
 * Generic sprite class
 *
 * Handles position, radius and rotation with it transformations.
 * It also can handle container size changes.
 */
open class TransformedVector @JvmOverloads constructor(threadSafe: Boolean = false) :
    Recyclable, Recycle {

    override var parent: Recyclable? = null

    /**
     * Whether the caches are accessed under [lock].
     */
    var isThreadSafe: Boolean = threadSafe
        /**
         * This is fixed at construction. Instances made by POOL use the no-argument constructor
         * and so are not thread safe.
         */
        private set

    /**
     * The lock is reentrant because the setters call getters and other setters, which take the
     * same lock again on the same thread.
     */
    private val lock: ReentrantLock = ReentrantLock()

    /**
     * The original context sizes
     *
     * Width and height
     * @see sourceScale
     */
    private var sourceContextWidth: Double = 1.0
    private var sourceContextHeight: Double = 1.0

    /**
     * Transformation matrix
     *
     * Handles all transformations
     * and the inverse transformation
     */
    private val transformation: TransformMatrix =
        TransformMatrix.permanent()
    private val inverseTransformation: TransformMatrix =
        TransformMatrix.permanent()

    /**
     * Caches
     *
     * They are always one way.
     * That's why there are 2 same classes with inverse values
     */
    private var sourceRotationCache: CachedFloat = SourceRotationCache {
        destinationRotationCache.isDirty = true
    }
    private var destinationRotationCache: CachedFloat = DestinationRotationCache {
        sourceRotationCache.isDirty = true
    }
    private var sourceRadiusCache: CachedFloat = SourceRadiusCache {
        destinationRadiusCache.isDirty = true
    }
    private var destinationRadiusCache: CachedFloat = DestinationRadiusCache {
        sourceRadiusCache.isDirty = true
    }
    private var sourceWidthCache: CachedFloat = SourceWidthCache {
        destinationWidthCache.isDirty = true
    }
    private var destinationWidthCache: CachedFloat = DestinationWidthCache {
        sourceWidthCache.isDirty = true
    }
    private var sourcePositionCache: CachedValue<TransformedVector, FloatArray> = CachedValue(
        floatArrayOf(0f, 0f),
        { floatArray ->
            destinationPositionCache.value.copyInto(floatArray)
            // The destination point is copied into this cache's own array and mapped in place, so
            // the same two-element array is reused on every recompute.
            inverseTransformation.mapPoints(floatArray)
            floatArray
        },
        {
            destinationPositionCache.isDirty = true
        })
    private var destinationPositionCache: CachedValue<TransformedVector, FloatArray> = CachedValue(
        floatArrayOf(0f, 0f),
        { floatArray ->
            sourcePositionCache.value.copyInto(floatArray)
            transformation.mapPoints(floatArray)
            floatArray
        },
        {
            sourcePositionCache.isDirty = true
        })

    /**
     * The position based on the backtransformed @see destinationPosition
     *
     * @return the x, y as Float[2]
     */
    private val sourcePositionRaw: FloatArray by sourcePositionCache

    /**
     * The position based on the transformation matrix from source coordinate to the destination coordinate
     *
     * @return the x, y as Float[2]
     */
    private val destinationPositionRaw: FloatArray by destinationPositionCache

    /**
     * The rotation in the source context, backtransformed from the destination rotation when needed.
     */
    var sourceRotationRaw: Float by sourceRotationCache

    /**
     * The rotation in the destination context, transformed from the source rotation when needed.
     */
    var destinationRotationRaw: Float by destinationRotationCache

    /**
     * The radius in the source context, backtransformed from the destination radius when needed.
     */
    var sourceRadiusRaw: Float by sourceRadiusCache

    /**
     * The radius in the destination context, transformed from the source radius when needed.
     */
    var destinationRadiusRaw: Float by destinationRadiusCache

    /**
     * The width in the source context, backtransformed from the destination width when needed.
     */
    var sourceWidthRaw: Float by sourceWidthCache

    /**
     * The width in the destination context, transformed from the source width when needed.
     */
    var destinationWidthRaw: Float by destinationWidthCache

    /**
     * A float value that is recomputed from its counterpart when it is dirty.
     */
    protected abstract inner class CachedFloat(var value: Float, val onSet: () -> Unit) {
        /**
         * The cache starts dirty, so the first read computes from the counterpart rather than
         * returning the initial 0.
         */
        var isDirty: Boolean = true

        abstract fun computeValue(value: Float): Float

        operator fun getValue(thisRef: Any?, property: KProperty<*>): Float {
            if (isThreadSafe) {
                lock.withLock {
                    if (isDirty) {
                        // The flag is cleared before computing, so a nested read of this cache
                        // during computeValue returns the stored value instead of recomputing
                        // again.
                        isDirty = false
                        value = computeValue(value)
                    }
                }
            } else if (isDirty) {
                isDirty = false
                value = computeValue(value)
            }
            return value
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
            if (isThreadSafe) {
                lock.withLock {
                    this.value = value
                    isDirty = false
                    // onSet marks the counterpart dirty, so the next read on the other side is
                    // derived from this new value.
                    onSet()
                }
            } else {
                this.value = value
                isDirty = false
                onSet()
            }
        }
    }

    /**
     * A value that is recomputed by [updateFromRaw] when it is dirty.
     */
    protected inner class CachedValue<in R, T>(
        var value: T,
        val updateFromRaw: (T) -> T,
        val onSet: () -> Unit
    ) {
        var isDirty: Boolean = true

        operator fun getValue(thisRef: R, property: KProperty<*>): T {
            if (isThreadSafe) {
                lock.withLock {
                    if (isDirty) {
                        isDirty = false
                        value = updateFromRaw(value)
                    }
                }
            } else if (isDirty) {
                isDirty = false
                value = updateFromRaw(value)
            }
            return value
        }
    }

    private inner class SourceRotationCache(onSet: () -> Unit) : CachedFloat(0f, onSet) {
        override fun computeValue(value: Float): Float {
            // This reads the counterpart's stored field rather than its delegate, so two dirty
            // counterparts never call each other in a loop. The counterpart's last stored number
            // is used as it is.
            return inverseTransformation.mirrorRotation(destinationRotationCache.value)
        }
    }

    private inner class DestinationRotationCache(onSet: () -> Unit) : CachedFloat(0f, onSet) {
        override fun computeValue(value: Float): Float {
            return transformation.mirrorRotation(sourceRotationCache.value)
        }
    }

    private inner class SourceRadiusCache(onSet: () -> Unit) : CachedFloat(0f, onSet) {
        override fun computeValue(value: Float): Float {
            return inverseTransformation.mapRadius(destinationRadiusCache.value)
        }
    }

    private inner class DestinationRadiusCache(onSet: () -> Unit) : CachedFloat(0f, onSet) {
        override fun computeValue(value: Float): Float {
            return transformation.mapRadius(sourceRadiusCache.value)
        }
    }

    private inner class SourceWidthCache(onSet: () -> Unit) : CachedFloat(0f, onSet) {
        override fun computeValue(value: Float): Float {
            return inverseTransformation.mapRadius(destinationWidthCache.value)
        }
    }

    private inner class DestinationWidthCache(onSet: () -> Unit) : CachedFloat(0f, onSet) {
        override fun computeValue(value: Float): Float {
            return transformation.mapRadius(sourceWidthCache.value)
        }
    }

    /**
     * X position in the source context
     */
    val sourceX: Float
        get() = sourcePositionRaw[0]

    /**
     * Y position in the source context
     */
    val sourceY: Float
        get() = sourcePositionRaw[1]

    /**
     * Radius in the source context
     *
     * @return max(radius, width), or the finite one of both
     */
    val sourceRadius: Float
        get() {
            return when {
                // A NaN or infinite side is ignored. Radius NaN with width 5 gives 5, and radius 3
                // with width 5 gives 5. If both are non-finite, the width is returned.
                !sourceRadiusRaw.isFinite() -> sourceWidthRaw
                !sourceWidthRaw.isFinite() -> sourceRadiusRaw
                else -> max(sourceRadiusRaw, sourceWidthRaw)
            }

        }

    /**
     * X position in the destination context
     */
    val destinationX: Float
        get() = destinationPositionRaw[0]

    /**
     * Y position in the destination context
     */
    val destinationY: Float
        get() = destinationPositionRaw[1]

    /**
     * Radius in the destination context
     *
     * @return max(radius, width), or the finite one of both
     */
    val destinationRadius: Float
        get() {
            return when {
                !destinationRadiusRaw.isFinite() -> destinationWidthRaw
                !destinationWidthRaw.isFinite() -> destinationRadiusRaw
                else -> max(destinationRadiusRaw, destinationWidthRaw)
            }
        }

    /**
     * [sourceRadius] relative to [sourceScale]
     */
    val normalizedSourceRadius: Double
        get() {
            // With a 1000 x 500 context and a radius of 100, this gives 100 / 500 = 0.2.
            return sourceRadius / sourceScale
        }

    /**
     * [sourceRadiusRaw] relative to [sourceScale]
     */
    val normalizedSourceRadiusRaw: Double
        get() {
            return sourceRadiusRaw / sourceScale
        }

    /**
     * Source x position relative to the source context width
     */
    val normalizedSourceX: Double
        get() {
            // The x position is divided by the width only, not by sourceScale. With a 1000-wide
            // context, x 500 gives 0.5.
            return sourcePositionRaw[0] / sourceContextWidth
        }

    /**
     * Source y position relative to the source context height
     */
    val normalizedSourceY: Double
        get() {
            return sourcePositionRaw[1] / sourceContextHeight
        }

    /**
     * [sourceWidthRaw] relative to [sourceScale]
     */
    val normalizedSourceWidth: Double
        get() {
            return sourceWidthRaw / sourceScale
        }

    /**
     * The smaller side of the source context
     */
    private val sourceScale: Double
        get() = min(sourceContextWidth, sourceContextHeight)

    private fun applyTransformation(
        transformation: TransformMatrix?,
        contextWidth: Double,
        contextHeight: Double
    ) {
        sourceContextWidth = contextWidth
        sourceContextHeight = contextHeight
        // Null means the identity matrix, so source and destination coordinates coincide.
        if (transformation == null) {
            this.transformation.reset()
        } else {
            this.transformation.set(transformation)
        }

        // The inverse must be refreshed before any cache is read again, because every source
        // getter maps through inverseTransformation.
        this.transformation.invert(inverseTransformation)

        // The side that was set last is clean and stays as it is; its counterpart is marked dirty
        // so it is recomputed through the new matrix. If the source was dirty, the destination is
        // marked clean instead, so the destination value is kept and the source is derived from
        // it.
        destinationRadiusCache.isDirty = !sourceRadiusCache.isDirty
        destinationWidthCache.isDirty = !sourceWidthCache.isDirty
        destinationPositionCache.isDirty = !sourcePositionCache.isDirty
        destinationRotationCache.isDirty = !sourceRotationCache.isDirty
    }

    /**
     * Set the transformation of the sprite
     * This is similar to a position in 2D space changes.
     *
     * @param transformation this is a function of squares to squares of the same size
     * @param contextWidth original drawing buffer size
     * @param contextHeight original drawing buffer size
     */
    open fun setTransformation(
        transformation: TransformMatrix? = null,
        contextWidth: Double = 1.0,
        contextHeight: Double = 1.0
    ) {
        // The whole update, including the cache flips, runs under one lock acquisition, so a
        // reader on another thread never sees a new matrix with the old inverse.
        if (isThreadSafe) {
            lock.withLock {
                applyTransformation(transformation, contextWidth, contextHeight)
            }
        } else {
            applyTransformation(transformation, contextWidth, contextHeight)
        }
    }

    /**
     * Sets the source radius and keeps the current ratio of radius and width.
     */
    fun setSourceRadiusScaled(radius: Float) {
        // A ratio of 4 / 2 = 2 with radius 10 gives radius 10 and width 5. A ratio of 2 / 4 = 0.5
        // with radius 10 gives radius 5 and width 10. The larger of the two always takes the new
        // value. A zero or non-finite width makes the ratio non-finite, so it falls back to 1.
        var ratio: Float = sourceRadiusRaw / sourceWidthRaw
        if (!ratio.isFinite()) {
            ratio = 1f
        }
        if (sourceRadiusRaw >= sourceWidthRaw) {
            sourceRadiusRaw = radius
            sourceWidthRaw = radius / ratio
        } else {
            sourceRadiusRaw = radius * ratio
            sourceWidthRaw = radius
        }
    }

    /**
     * Sets the destination radius and keeps the current ratio of radius and width.
     */
    fun setDestinationRadius(radius: Float) {
        // This works the same way as setSourceRadiusScaled on the destination side. The larger of
        // radius and width takes the new value, and a non-finite ratio falls back to 1.
        var ratio: Float = destinationRadiusRaw / destinationWidthRaw
        if (!ratio.isFinite()) {
            ratio = 1f
        }
        when {
            destinationRadiusRaw >= destinationWidthRaw -> {
                destinationRadiusRaw = radius
                destinationWidthRaw = radius / ratio
            }
            else -> {
                destinationRadiusRaw = radius * ratio
                destinationWidthRaw = radius
            }
        }
    }


    /**
     * Set the position, size and rotation in the source context.
     * Position defines the center of the source.
     */
    open fun setSourceDetailed(
        positionX: Float,
        positionY: Float,
        radius: Float,
        width: Float,
        rotation: Float
    ) {
        if (isThreadSafe) {
            lock.withLock {
                // -- Radius
                if (!radius.isFinite() && width.isFinite()) {
                    setSourceRadiusScaled(width)
                } else if (radius.isFinite() && !width.isFinite()) {
                    setSourceRadiusScaled(radius)
                } else if (radius.isFinite() && width.isFinite()) {
                    sourceRadiusRaw = radius
                    sourceWidthRaw = width
                }
                // -- Rotation
                sourceRotationRaw = rotation
                // -- Position
                sourcePositionCache.value[0] = (positionX)
                sourcePositionCache.value[1] = (positionY)
                // The coordinates are written straight into the cached array, so the clean flag
                // and onSet must be set by hand to invalidate the destination position.
                sourcePositionCache.isDirty = false
                sourcePositionCache.onSet()
            }
        } else {
            // -- Radius
            if (!radius.isFinite() && width.isFinite()) {
                setSourceRadiusScaled(width)
            } else if (radius.isFinite() && !width.isFinite()) {
                setSourceRadiusScaled(radius)
            } else if (radius.isFinite() && width.isFinite()) {
                sourceRadiusRaw = radius
                sourceWidthRaw = width
            }
            // -- Rotation
            sourceRotationRaw = rotation
            // -- Position
            sourcePositionCache.value[0] = (positionX)
            sourcePositionCache.value[1] = (positionY)
            sourcePositionCache.isDirty = false
            sourcePositionCache.onSet()
        }
    }

    /**
     * Set the position and rotation in the source context.
     * Position defines the center of the source.
     */
    open fun setSource(
        positionX: Float = sourceX,
        positionY: Float = sourceY,
        rotation: Float = sourceRotationRaw
    ) {
        // NaN for both radius and width leaves the size unchanged. The default arguments are read
        // from the current source values at call time.
        setSourceDetailed(positionX, positionY, Float.NaN, Float.NaN, rotation)
    }

    /**
     * Set the position, size and rotation relative to the source context.
     * Non-finite values are left unchanged.
     */
    open fun setSourceNormalized(
        positionX: Double,
        positionY: Double,
        width: Double,
        height: Double,
        rotationRaw: Float
    ) {
        if (isThreadSafe) {
            lock.withLock {
                // -- Radius
                if (width.isFinite() && !height.isFinite()) {
                    setSourceRadiusScaled((width * sourceScale).toFloat())
                } else if (!width.isFinite() && height.isFinite()) {
                    setSourceRadiusScaled((height * sourceScale).toFloat())
                } else if (width.isFinite() && height.isFinite()) {
                    sourceRadiusRaw = (width * sourceScale).toFloat()
                    sourceWidthRaw = (height * sourceScale).toFloat()
                }
                // -- Rotation
                if (rotationRaw.isFinite()) {
                    sourceRotationRaw = rotationRaw
                }
                // -- Position
                if (positionX.isFinite()) {
                    // The position scales by each side separately. With a 1000 x 500 context, 0.5
                    // / 0.5 becomes 500 / 250.
                    sourcePositionRaw[0] = ((positionX * sourceContextWidth).toFloat())
                    sourcePositionCache.isDirty = false
                    sourcePositionCache.onSet()
                }
                if (positionY.isFinite()) {
                    sourcePositionRaw[1] = ((positionY * sourceContextHeight).toFloat())
                    sourcePositionCache.isDirty = false
                    sourcePositionCache.onSet()
                }
            }
        } else {
            // -- Radius
            if (width.isFinite() && !height.isFinite()) {
                setSourceRadiusScaled((width * sourceScale).toFloat())
            } else if (!width.isFinite() && height.isFinite()) {
                setSourceRadiusScaled((height * sourceScale).toFloat())
            } else if (width.isFinite() && height.isFinite()) {
                sourceRadiusRaw = (width * sourceScale).toFloat()
                sourceWidthRaw = (height * sourceScale).toFloat()
            }
            // -- Rotation
            if (rotationRaw.isFinite()) {
                sourceRotationRaw = rotationRaw
            }
            // -- Position
            if (positionX.isFinite()) {
                sourcePositionRaw[0] = ((positionX * sourceContextWidth).toFloat())
                sourcePositionCache.isDirty = false
                sourcePositionCache.onSet()
            }
            if (positionY.isFinite()) {
                sourcePositionRaw[1] = ((positionY * sourceContextHeight).toFloat())
                sourcePositionCache.isDirty = false
                sourcePositionCache.onSet()
            }
        }
    }


    /**
     * Set the position, radius and rotation relative to the source context.
     * Non-finite values are left unchanged.
     */
    open fun setSourceNormalizedRadius(positionX: Double, positionY: Double, radius: Double, rotationRaw: Float) {
        setSourceNormalized(
            positionX,
            positionY,
            radius,
            Double.NaN,
            rotationRaw
        )
    }

    /**
     * The radius is relative to sourceScale. With a 1000 x 500 context, 0.1 becomes 50 while
     * keeping the radius/width ratio.
     */
    fun setSourceRadius(radius: Double) {
        setSourceRadiusScaled((radius * sourceScale).toFloat())
    }

    /**
     * Move the destination position by the given offset.
     */
    open fun translateDestination(positionX: Float, positionY: Float) {
        // The current position is read before the lock is taken. This read may first recompute it
        // from the source through the matrix, and it takes the lock on its own when thread safe.
        val x: Float = destinationX
        val y: Float = destinationY
        if (isThreadSafe) {
            lock.withLock {
                destinationPositionCache.value[0] = (x + positionX)
                destinationPositionCache.value[1] = (y + positionY)
                destinationPositionCache.isDirty = false
                destinationPositionCache.onSet()
            }
        } else {
            destinationPositionCache.value[0] = (x + positionX)
            destinationPositionCache.value[1] = (y + positionY)
            destinationPositionCache.isDirty = false
            destinationPositionCache.onSet()
        }
    }


    /**
     * Set the position, radius and rotation in the destination context.
     * Non-finite values are left unchanged.
     */
    open fun setDestination(
        positionX: Float = Float.NaN,
        positionY: Float = Float.NaN,
        radius: Float = Float.NaN,
        rotation: Float = Float.NaN
    ) {
        // The width is passed as NaN, so a finite radius keeps the current radius/width ratio.
        setDestinationDetailed(positionX, positionY, radius, Float.NaN, rotation)
    }

    open fun setDestinationDetailed(
        positionX: Float,
        positionY: Float,
        radius: Float,
        width: Float,
        rotation: Float
    ) {

        if (isThreadSafe) {
            lock.withLock {
                // The position is marked clean and the source invalidated only if at least one
                // coordinate was actually written. An all-NaN position leaves the caches as they
                // were.
                var isDirty = false
                // -- Radius
                if (radius.isFinite() && !width.isFinite()) {
                    setDestinationRadius(radius)
                } else if (!radius.isFinite() && width.isFinite()) {
                    setDestinationRadius(width)
                } else if (radius.isFinite() && width.isFinite()) {
                    destinationRadiusRaw = radius
                    destinationWidthRaw = width
                }
                // -- Rotation
                if (rotation.isFinite()) {
                    destinationRotationRaw = rotation
                }
                // -- Position
                if (positionX.isFinite()) {
                    destinationPositionRaw[0] = (positionX)
                    isDirty = true
                }
                if (positionY.isFinite()) {
                    destinationPositionRaw[1] = (positionY)
                    isDirty = true
                }
                if (isDirty) {
                    destinationPositionCache.isDirty = false
                    destinationPositionCache.onSet()
                }
            }
        } else {
            var isDirty = false
            // -- Radius
            if (radius.isFinite() && !width.isFinite()) {
                setDestinationRadius(radius)
            } else if (!radius.isFinite() && width.isFinite()) {
                setDestinationRadius(width)
            } else if (radius.isFinite() && width.isFinite()) {
                destinationRadiusRaw = radius
                destinationWidthRaw = width
            }
            // -- Rotation
            if (rotation.isFinite()) {
                destinationRotationRaw = rotation
            }
            // -- Position
            if (positionX.isFinite()) {
                destinationPositionRaw[0] = (positionX)
                isDirty = true
            }
            if (positionY.isFinite()) {
                destinationPositionRaw[1] = (positionY)
                isDirty = true
            }
            if (isDirty) {
                destinationPositionCache.isDirty = false
                destinationPositionCache.onSet()
            }
        }
    }

    /**
     * Set the position in the destination context.
     */
    open fun setDestinationPosition(positionX: Float, positionY: Float) {
        if (isThreadSafe) {
            lock.withLock {
                destinationPositionCache.value[0] = (positionX)
                destinationPositionCache.value[1] = (positionY)
                destinationPositionCache.isDirty = false
                destinationPositionCache.onSet()
            }
        } else {
            destinationPositionCache.value[0] = (positionX)
            destinationPositionCache.value[1] = (positionY)
            destinationPositionCache.isDirty = false
            destinationPositionCache.onSet()
        }
    }

    protected fun finalize() {
        // This lets the pool know when an instance is collected by the garbage collector.
        POOL.finalized(this)
    }

    override fun recycle() {
        POOL.recycle(this)
    }

    /**
     * Every cache is marked dirty, but the stored numbers stay. The context becomes 1 x 1 and both
     * matrices become the identity again.
     */
    override fun reset() {
        inverseTransformation.reset()
        transformation.reset()
        sourceContextWidth = (1.0)
        sourceContextHeight = (1.0)

        sourceRadiusCache.isDirty = true
        sourceWidthCache.isDirty = true

        sourcePositionCache.isDirty = true
        sourceRotationCache.isDirty = true

        destinationRadiusCache.isDirty = true
        destinationWidthCache.isDirty = true
        destinationPositionCache.isDirty = true
        destinationRotationCache.isDirty = true
    }


    /**
     * Reading these delegated properties may recompute dirty caches, so printing can change cached
     * state.
     */
    override fun toString(): String = "TransformedVector(" +
            "sourceContextWidth=$sourceContextWidth, " +
            "sourceContextHeight=$sourceContextHeight, " +
            "transformation=$transformation, " +
            "sourceRotationRaw=${sourceRotationRaw}, " +
            "destinationRotationRaw=${destinationRotationRaw}, " +
            "sourceRadiusRaw=${sourceRadius}, " +
            "destinationRadiusRaw=${destinationRadius}, " +
            "sourcePositionRaw=${sourcePositionRaw.contentToString()}, " +
            "destinationPositionRaw=${destinationPositionRaw.contentToString()}" +
            ")"


    open fun setTransformationWithSize(
        transformation: TransformMatrix?,
        contextWidth: Float,
        contextHeight: Float
    ) {
        setTransformation(transformation, contextWidth.toDouble(), contextHeight.toDouble())
    }

    open fun setTransformationWithIntSize(
        transformation: TransformMatrix?,
        contextWidth: Int,
        contextHeight: Int
    ) {
        setTransformation(transformation, contextWidth.toDouble(), contextHeight.toDouble())
    }

    /**
     * Instances are created through the no-argument constructor, so pooled vectors do not lock.
     */
    companion object POOL : ObjectPool<TransformedVector>(1000, { TransformedVector() }) {

        @JvmStatic
        override fun obtain(): TransformedVector {
            return super.obtain()
        }
    }
}
