/*
 * Holds a major.minor.patch version that can be parsed from text and ordered. parse builds a zero
 * version and fills it through set; compareTo orders by major, then minor, then patch.
 */
package app.model

import java.text.ParseException

open class SemVersion(var major: Int = 0, var minor: Int = 0, var patch: Int = 0) : Comparable<SemVersion> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        val sVersion = other as SemVersion
        return major == sVersion.major && minor == sVersion.minor && patch == sVersion.patch
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    @Throws(ParseException::class)
    fun set(version: String) {
        // find takes the first match anywhere in the string, so "v2.10" gives 2.10.0 and "3" gives
        // 3.0.0, as empty minor or patch groups fall back to 0; a number too big for Int also
        // becomes 0.
        val match = REGEX.find(version)?.groupValues
        var isSet = false
        if (match != null) {
            isSet = true
            major = match[1].toIntOrNull() ?: 0
            minor = match[2].toIntOrNull() ?: 0
            patch = match[3].toIntOrNull() ?: 0
        }

        // When the input has no digit, the fields stay unchanged and a ParseException with offset
        // 0 is thrown.
        if (!isSet) throw ParseException("Version string \"$version\" is not in SemVersion Format", 0)
    }

    override fun toString(): String {
        return major.toString() + "." + minor + "." + patch
    }

    /**
     * Example: 1.4.0 against 1.3.9 gives 1, since the majors tie and minor 4 beats 3 before patch
     * is looked at.
     */
    override fun compareTo(other: SemVersion): Int {
        return if (major >= other.major) {
            if (major > other.major) {
                1
            } else if (minor >= other.minor) {
                if (minor > other.minor) {
                    1
                } else if (patch >= other.patch) {
                    if (patch > other.patch) 1 else 0
                } else {
                    -1
                }
            } else {
                -1
            }
        } else {
            -1
        }
    }

    companion object {
        private val REGEX = Regex("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)")

        @JvmStatic
        @Throws(ParseException::class)
        fun parse(version: String): SemVersion {
            val semVersion = SemVersion()
            semVersion.set(version)
            return semVersion
        }
    }
}
