package geometry

/**
 * Holds resources (codecs, files, native memory) until [release] frees them.
 */
interface Releasable {
    fun release()
}
