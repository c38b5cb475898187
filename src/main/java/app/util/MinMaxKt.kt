/*
 * Typed min and max wrappers over kotlin.math, each with its own JVM name so Java callers choose
 * the type by name; inlining removes the wrapper call, and the suppressions silence the warning
 * that inlining gains nothing here.
 */
package app.util

import kotlin.math.max
import kotlin.math.min

/**
 * Double and float forms follow kotlin.math: a NaN argument gives NaN, and minDouble(0.0, -0.0) is
 * -0.0.
 */
@JvmName("minDouble")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun minDouble(first: Double, second: Double) = min(first, second)

@JvmName("minFloat")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun minFloat(first: Float, second: Float) = min(first, second)

/**
 * Int and Long forms compare exactly, e.g. minInt(Int.MIN_VALUE, 0) is Int.MIN_VALUE, with no
 * overflow.
 */
@JvmName("minInt")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun minInt(first: Int, second: Int) = min(first, second)

@JvmName("minLong")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun minLong(first: Long, second: Long) = min(first, second)

/**
 * maxDouble(-0.0, 0.0) is 0.0; maxDouble(Double.NaN, 1.0) is NaN.
 */
@JvmName("maxDouble")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun maxDouble(first: Double, second: Double) = max(first, second)

/**
 * maxFloat(-0f, 0f) is 0f, and a NaN argument gives NaN, as for maxDouble.
 */
@JvmName("maxFloat")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun maxFloat(first: Float, second: Float) = max(first, second)

@JvmName("maxInt")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun maxInt(first: Int, second: Int) = max(first, second)

@JvmName("maxLong")
@Suppress("NOTHING_TO_INLINE", "KotlinRedundantDiagnosticSuppress")
inline fun maxLong(first: Long, second: Long) = max(first, second)
