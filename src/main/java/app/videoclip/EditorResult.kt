package app.videoclip

import android.content.Intent
import android.net.Uri
import app.util.getExtra
import app.util.putExtra
import ly.img.android.Product
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * A helper class that acts as a wrapper class for an intent and makes it more readable.
 * An intent with extra data can be passed as an argument to create a new result.
 */
class EditorResult(
    private val resultIntent: Intent
) {

    /**
     * Create a new result for the editor.
     *
     * @param status a state of the editor on create this result.
     * @param intent an empty intent as a template optional
     */
    class Builder(
        private val status: ResultStatus,
        private val intent: Intent = Intent()
    ) {
        /**
         * Wraps the intent passed in, so every setter writes directly into the intent that
         * getIntent returns.
         */
        val result: EditorResult
        fun getIntent(): Intent = intent
        fun getStatus(): ResultStatus = status

        /**
         * @param value the product chosen for this export.
         */
        fun setProduct(value: Product): Unit = result.setProduct(value)

        /**
         * @param uri the Uri to the result.
         */
        fun setResultUri(uri: Uri?) {
            // A null uri is ignored, and any value already stored stays in place.
            uri?.run(result::setResultUri)
        }

        /**
         * @param value the settings list.
         */
        fun setSettingsList(value: SettingsList): Unit = result.writeSettingsList(value)

        /**
         * @param uri the Uri to the source that was edited.
         */
        fun setSourceUri(uri: Uri?) {
            uri?.run(result::setSourceUri)
        }

        /**
         * The marker must be set before the result is built, because the EditorResult constructor
         * throws without it. Release is turned off so that this instance's finalizer never reads
         * or releases a settings list.
         */
        init {
            intent.putExtra("IS_IMGLY_RESULT", true)
            result = EditorResult(intent)
            result.shouldRelease = false
            result.setResultStatus(status)
        }
    }


    /**
     * This exception is thrown if the intent has no true value on the
     * IS_IMGLY_RESULT extra when an [EditorResult] is created.
     */
    class NotEditorResultException :
        RuntimeException("This intent is not an EditorSDKResult.")

    companion object

    private enum class ExtraKey(customKey: String? = null) {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT;

        /**
         * No constant passes a custom key, so each key equals the constant's name.
         */
        val key: String = customKey ?: name
    }

    /**
     * Names of the extras in this intent.
     */
    object ExtraNames {
        /**
         * Each entry holds the constant's name, which is the same string used as that extra's key.
         */
        @JvmField
        val settingsListExtra = ExtraKey.SETTINGS_LIST.name
        @JvmField
        val sourceUriExtra = ExtraKey.SOURCE_URI.name
        @JvmField
        val resultUriExtra = ExtraKey.RESULT_URI.name
    }

    private val productKey = ExtraKey.PRODUCT
    private val sourceUriKey = ExtraKey.SOURCE_URI
    private val resultUriKey = ExtraKey.RESULT_URI
    private val resultStatusKey = ExtraKey.RESULT_STATUS
    private val settingsListKey = ExtraKey.SETTINGS_LIST
    /**
     * The list is read from the intent on first use, and later calls return that same instance.
     */
    private val settingsListLazy by lazy { readSettingsList() }
    /**
     * True when exactly one Uri is null or the two differ. Computed only once.
     */
    private val hasChangesLazy by lazy { getResultUri() != getSourceUri() }

    private var shouldRelease = true

    init {
        if (!resultIntent.getBooleanExtra("IS_IMGLY_RESULT", false)) {
            throw NotEditorResultException()
        }
    }

    fun getIntent(): Intent = resultIntent

    fun getResultUri(): Uri? = resultIntent.getExtra(resultUriKey.key, Uri::class) as Uri?
    fun getSourceUri(): Uri? = resultIntent.getExtra(sourceUriKey.key, Uri::class) as Uri?

    private fun readSettingsList(): SettingsList {
        // Throws if the extra yields null, because the cast is to a non-null SettingsList.
        return resultIntent.getExtra(settingsListKey.key, SettingsList::class) as SettingsList
    }

    /**
     * Gets the [SettingsList].
     *
     * If you call this method you will receive the responsibility to release the [SettingsList]
     * after use.
     * You need to call [SettingsList.release].
     */
    fun detachSettingsList(): SettingsList {
        // Cleared first, so the finalizer leaves the release to the caller.
        shouldRelease = false
        return settingsListLazy
    }

    private fun writeSettingsList(settingsList: SettingsList) {
        resultIntent.putExtra(settingsListKey.key, SettingsList::class, settingsList)
    }

    fun setProduct(product: Product) {
        resultIntent.putExtra(productKey.key, Product::class, product)
    }

    fun setResultUri(uri: Uri?) {
        resultIntent.putExtra(resultUriKey.key, Uri::class, uri)
    }

    fun setResultStatus(resultStatus: ResultStatus) {
        resultIntent.putExtra(resultStatusKey.key, ResultStatus::class, resultStatus)
    }

    fun setSourceUri(uri: Uri?) {
        resultIntent.putExtra(sourceUriKey.key, Uri::class, uri)
    }

    /**
     * The states of the editor at create time of this result.
     */
    enum class ResultStatus {
        CANCELED,

        CANCELED_BY_SYSTEM,

        DONE_WITHOUT_EXPORT,

        EXPORT_STARTED,

        /**
         * The export is done.
         */
        EXPORT_DONE
    }

    /**
     * Releases the list at garbage collection unless it was detached or belongs to a Builder's
     * result. This may trigger the first read of the list.
     */
    protected fun finalize() {
        if (shouldRelease) {
            settingsListLazy.release()
        }
    }
}
