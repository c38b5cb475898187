/*
 * Whether accepting the editor exports the media always, only when the edit changed it, or never
 * (the result then carries only the settings list).
 */
package ly.img.android.pesdk.backend.model.constant;

public enum ExportMode {
    EXPORT_ALWAYS,
    EXPORT_ONLY_SETTINGS_LIST,
    EXPORT_IF_NECESSARY
}
