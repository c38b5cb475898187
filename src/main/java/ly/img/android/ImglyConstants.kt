package ly.img.android

/**
 * Fixed facts about the library.
 */
object ImglyConstants {
    /**
     * The library's root package, under which its operation classes are looked up.
     */
    const val packageName = "ly.img.android.pesdk"
}
