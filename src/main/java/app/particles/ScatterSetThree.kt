/*
 * Binds the scatter particle renderer to ten fixed images from set three, keeping the default
 * spacing and count.
 */
package app.particles

import app.resources.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Default spacing 0.04 gives each particle a half width of 40 grid units.
 */
class ScatterSetThree : ScatterParticles(listOf(
        ImageSource.create(ImageResources.scatter_3_1), ImageSource.create(ImageResources.scatter_3_2),
        ImageSource.create(ImageResources.scatter_3_3), ImageSource.create(ImageResources.scatter_3_4),
        ImageSource.create(ImageResources.scatter_3_5), ImageSource.create(ImageResources.scatter_3_6),
        ImageSource.create(ImageResources.scatter_3_7), ImageSource.create(ImageResources.scatter_3_8),
        ImageSource.create(ImageResources.scatter_3_9), ImageSource.create(ImageResources.scatter_3_10)))
