package ly.img.android

/**
 * Ids of the library's own string resources that its code reads by key.
 */
object SdkStringKeys {
    /**
     * The package that holds the library's IMGLYEvents dispatcher (SettingsList looks it up).
     */
    const val PACKAGE_NAME = R.string.imgly_sdk_package_name
}
