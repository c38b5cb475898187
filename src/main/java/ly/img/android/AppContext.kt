package ly.img.android

import android.content.Context
import android.content.res.Resources

/**
 * The application context, for code that has no context at hand. It is the running Application,
 * asked from the framework (ActivityThread.currentApplication()) on each call, so it is there as
 * soon as the process runs, on a device and under Robolectric alike.
 */
object AppContext {
    private val currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication")

    @JvmStatic
    val context: Context
        get() = currentApplication.invoke(null) as Context

    @JvmStatic
    fun getAppResources(): Resources = context.resources
}
