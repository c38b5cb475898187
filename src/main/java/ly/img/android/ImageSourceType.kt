package ly.img.android

/**
 * Image sources that are made without data (ImageSource.create): DEFAULT is the empty source,
 * which holds no image.
 */
enum class ImageSourceType {
    DEFAULT
}
