/*
 * Wraps MediaFormat getters so absent keys yield a caller-given default, and renames two setters.
 */
package app.util

import android.media.MediaFormat

/**
 * containsKey is checked first because getInteger throws for a missing key rather than returning
 * null.
 */
fun MediaFormat.getInt(key: String, default: Int) = if (containsKey(key)) getInteger(key) else default
fun MediaFormat.getLongOrDefault(key: String, default: Long) = if (containsKey(key)) getLong(key) else default
fun MediaFormat.getStringOrDefault(key: String, default: String) = getString(key) ?: default
fun MediaFormat.setInt(key: String, value: Int) = setInteger(key, value)
fun MediaFormat.setLongValue(key: String, value: Long) = setLong(key, value)
