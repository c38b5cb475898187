/*
 * Enumerates two tiling choices, stretched or repeated.
 */
package ly.img.android.pesdk.backend.frame;

public enum TileMode {
    Stretch, Repeat,
}
