/*
 * Checks PermissionRequest's two paths with Robolectric's activity shadow: a request answered
 * through onRequestPermissionsResult, and a request for a permission that is already granted.
 */
package support

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    @Test
    fun theActivitysResultAnswersTheRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<String>()
        val response = object : PermissionRequest.Response {
            override fun permissionGranted() { answers += "granted" }
            override fun permissionDenied() { answers += "denied" }
        }

        PermissionRequest.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, response)
        val request = shadowOf(activity).lastRequestedPermission
        // Passes back the code and permissions of the request the shadow recorded, with a denied
        // result, so the response hears denied.
        PermissionRequest.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission now granted, the response hears granted without any result call.
        PermissionRequest.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, response)
        assertEquals(listOf("denied", "granted"), answers)
    }
}
