package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.PowerManager
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.ExportMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.constant.SaveLocation
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * How and where the editor exports (EditorSaveState). The product's subclass is built for it:
 * [PhotoEditorSaveSettings] or [VideoEditorSaveSettings]. These are no edits, so they record no
 * change.
 */
abstract class SaveSettings(parcel: Parcel?) : ImglySettings(parcel) {

    var exportFormat: ExportFormat by ValueProperty(
        ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    var exportMode: ExportMode by ValueProperty(
        ExportMode.EXPORT_ALWAYS, ExportMode::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    var saveLocation: SaveLocation by ValueProperty(
        SaveLocation.TEMP, SaveLocation::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /** Where a USER_URI export goes. */
    var userUri: Uri? by ValueProperty(null, Uri::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** The gallery folder of a GALLERY_URI export. */
    var directory: String? by ValueProperty(null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** The file name of a GALLERY_URI export, which [fileNameCallback] may change. */
    var fileName: String? by ValueProperty(null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** Where the export writes the settings document (its JSON), or null for none. */
    var serializationUri: Uri? by ValueProperty(null, Uri::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** A wake lock that the app may give to keep the device awake while an export runs; the export releases it when done. */
    var exportHandle: PowerManager.WakeLock? = null

    /** The export goes to [uri] (USER_URI). */
    fun setOutputUri(uri: Uri) {
        userUri = uri
        saveLocation = SaveLocation.USER_URI
    }

    /** The export goes to the gallery, into [directory] under [fileName] (GALLERY_URI). */
    fun setOutputToGallery(directory: String, fileName: String) {
        this.directory = directory
        this.fileName = fileName
        saveLocation = SaveLocation.GALLERY_URI
    }

    /** The export goes to a temporary file (TEMP), the default. */
    fun setOutputToTemp() {
        saveLocation = SaveLocation.TEMP
    }

    companion object {
        /** Makes the name of a gallery export from the given one. */
        @JvmStatic
        var fileNameCallback: (String) -> String = { it }
    }
}

open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {
    /** The quality of a JPEG export, 0 to 100. */
    var jpegQuality: Int by ValueProperty(100, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)

            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
}

open class VideoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {
    /** The bit rate of a video export in bits per second; 0 keeps the exporter's. */
    var bitRate: Int by ValueProperty(0, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    /** The video codec of an export, as a MIME type; the exporter writes "video/avc" (MP4). */
    var videoCodec: String by ValueProperty("video/avc", String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoEditorSaveSettings> = object : Parcelable.Creator<VideoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel) = VideoEditorSaveSettings(source)

            override fun newArray(size: Int): Array<VideoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }
}
