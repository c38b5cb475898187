/*
 * Binds the scatter particle renderer to ten fixed images from set one, keeping the default count
 * of 50 particles.
 */
package app.particles

import app.resources.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Spacing 0.06 gives a half width of 1000 × 0.06 = 60 grid units per particle.
 */
class ScatterSetOne : ScatterParticles(listOf(
        ImageSource.create(ImageResources.scatter_1_1), ImageSource.create(ImageResources.scatter_1_2),
        ImageSource.create(ImageResources.scatter_1_3), ImageSource.create(ImageResources.scatter_1_4),
        ImageSource.create(ImageResources.scatter_1_5), ImageSource.create(ImageResources.scatter_1_6),
        ImageSource.create(ImageResources.scatter_1_7), ImageSource.create(ImageResources.scatter_1_8),
        ImageSource.create(ImageResources.scatter_1_9), ImageSource.create(ImageResources.scatter_1_10)),
        spacing = 0.06f)
