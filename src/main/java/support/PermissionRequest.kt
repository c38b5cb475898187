package support

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks the user for a permission on behalf of code that is not an activity: the activity that
 * shows the request hands its results back through [onRequestPermissionsResult].
 */
object PermissionRequest {

    interface Response {
        fun permissionGranted()

        fun permissionDenied()
    }

    private val pending = HashMap<Int, Response>()

    /**
     * Answers at once when [permission] is granted; otherwise asks for it through [activity] and
     * answers when the result comes.
     */
    @JvmStatic
    @Synchronized
    fun getPermission(activity: Activity, permission: String, response: Response) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            response.permissionGranted()
        } else {
            val requestCode = (pending.keys.maxOrNull() ?: 0) + 1
            pending[requestCode] = response
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val response = synchronized(this) { pending.remove(requestCode) } ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            response.permissionGranted()
        } else {
            response.permissionDenied()
        }
    }
}
