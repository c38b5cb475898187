/*
 * Holds a named palette entry; color stays null until assigned.
 */
package ly.img.android.sdk.config

internal class ColorPalette {
    var name = "Color"
    var color: Color? = null
}
