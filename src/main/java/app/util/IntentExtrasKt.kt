/*
 * Reads and writes Intent extras by a runtime class, picking the typed Intent accessor from the
 * class's lowercased simple name, else using Parcelable or Serializable by assignability; any
 * other class throws IllegalArgumentException.
 */
package app.util

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KClass

fun Intent.getExtra(id: String, typeClass: KClass<*>): Any? {
	val intent = this
	// Lowercasing lets primitive and boxed classes share a branch, e.g. Int::class.java gives
	// "int" and java.lang.Integer gives "integer".
	val typeName = typeClass.java.simpleName.lowercase()
	// A missing key gives null; the defaults passed below apply only if the stored extra has
	// another type.
	return if (intent.hasExtra(id)) when (typeName) {
		"boolean" -> intent.getBooleanExtra(id, false)
		"byte" -> intent.getByteExtra(id, -1)
		"short" -> intent.getShortExtra(id, -1)
		"long" -> intent.getLongExtra(id, -1)
		"char" -> intent.getCharExtra(id, ' ')
		"int", "integer" -> intent.getIntExtra(id, -1)
		"double" -> intent.getDoubleExtra(id, Double.NaN)
		"float" -> intent.getFloatExtra(id, Float.NaN)
		else -> when {
			Parcelable::class.java.isAssignableFrom(typeClass.java) -> intent.getParcelableExtra<Parcelable>(id) ?: return null

			Serializable::class.java.isAssignableFrom(typeClass.java) -> intent.getSerializableExtra(id) ?: return null
			else -> throw IllegalArgumentException()
		}
	}
	else null
}

/**
 * value is cast to the chosen type without a null check, so callers must pass a non-null value of
 * that type.
 */
fun <T> Intent.putExtra(id: String, typeClass: KClass<*>, value: T?) {
	val intent = this
	val typeName = typeClass.java.simpleName.lowercase()
	when (typeName) {
		"boolean" -> intent.putExtra(id, value as Boolean)
		"byte" -> intent.putExtra(id, value as Byte)
		"short" -> intent.putExtra(id, value as Short)
		"long" -> intent.putExtra(id, value as Long)
		"char" -> intent.putExtra(id, value as Char)
		"int", "integer" -> intent.putExtra(id, value as Int)
		"double" -> intent.putExtra(id, value as Double)
		"float" -> intent.putExtra(id, value as Float)
		else -> when {
			Parcelable::class.java.isAssignableFrom(typeClass.java) -> intent.putExtra(id, value as Parcelable)

			Serializable::class.java.isAssignableFrom(typeClass.java) -> intent.putExtra(id, value as Serializable)
			else -> throw IllegalArgumentException()
		}
	}
}
