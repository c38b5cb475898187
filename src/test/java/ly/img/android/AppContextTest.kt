/*
 * Checks that a StringResourceOption resolves its string resource through the running application,
 * here the SDK's package name.
 */
package ly.img.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import panel.option.StringResourceOption

@RunWith(RobolectricTestRunner::class)
class AppContextTest {
    @Test
    fun optionReadsItsLabelFromTheRunningApplication() {
        val option = StringResourceOption("package", R.string.imgly_sdk_package_name)
        assertEquals("ly.img.android.pesdk", option.getText())
    }
}
