package imagesource

import ly.img.android.ImageSourceType
import ly.img.android.pesdk.backend.decoder.ImageSource

/** Image sources that hold no image. */
object ImageSources {
    @JvmField
    val NONE = ImageSource.create(ImageSourceType.DEFAULT)
}
