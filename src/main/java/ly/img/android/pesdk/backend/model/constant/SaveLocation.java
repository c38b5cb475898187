/*
 * Where an export is written: a temporary file, the Uri that the app gave, or the gallery.
 */
package ly.img.android.pesdk.backend.model.constant;

public enum SaveLocation {
    TEMP,
    USER_URI,
    GALLERY_URI
}
