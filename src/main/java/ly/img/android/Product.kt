package ly.img.android

import android.content.Context

/**
 * The editor product that a settings list is configured for: the photo editor (PESDK) or the
 * photo and video editor (VESDK). UNKNOWN stands for "not attached to a settings list yet".
 */
enum class Product {
    UNKNOWN,
    PESDK,
    VESDK;

    /**
     * The licence check. No licence ships with the library and none can be made or loaded, so
     * every feature of every product is refused.
     */
    @Suppress("UNUSED_PARAMETER")
    fun isLicensed(event: Event): Boolean = false

    /**
     * Whether a layer list ends with the placeholder layer (LayerSettingsList). Every product's
     * list does.
     */
    fun isPlaceholderEnabled(): Boolean = true

    companion object {
        /**
         * The product that the app holding [context] is built as: VESDK when its class loader
         * finds the video module (the video_core event dispatcher), PESDK otherwise.
         */
        @JvmStatic
        fun fromContext(context: Context): Product = try {
            Class.forName("ly.img.android.pesdk.backend.video_core.IMGLYEvents", false, context.classLoader)
            VESDK
        } catch (e: ClassNotFoundException) {
            PESDK
        }
    }
}
