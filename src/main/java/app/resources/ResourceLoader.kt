/*
 * Opens a classpath resource as a stream, falling back to the system class loader and disabling
 * URL connection caching.
 */
package app.resources

import java.io.InputStream

class ResourceLoader {

    fun openResourceStream(path: String): InputStream? {
        val classLoader = this::class.java.classLoader
            ?: return ClassLoader.getSystemResourceAsStream(path)
        return classLoader.getResource(path)?.let { url ->
            url.openConnection()
                .apply { useCaches = false }
                .getInputStream()
        }
    }

}
