/*
 * The file format of an export; AUTO follows the source (EditorSaveState.resolveExportFormat).
 */
package ly.img.android.pesdk.backend.model.constant;

public enum ExportFormat {
    AUTO(""),
    VIDEO_MP4(".mp4"),
    IMAGE_PNG(".png"),
    IMAGE_JPEG(".jpg");

    /** The file name extension, dot included. */
    public final String extension;

    ExportFormat(String extension) {
        this.extension = extension;
    }
}
