/*
 * Binds the scatter particle renderer to ten fixed images from set two, keeping the default count
 * of 50 particles.
 */
package app.particles

import app.resources.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Spacing 0.06 gives a half width of 1000 × 0.06 = 60 grid units per particle.
 */
class ScatterSetTwo : ScatterParticles(listOf(
        ImageSource.create(ImageResources.scatter_2_1), ImageSource.create(ImageResources.scatter_2_2),
        ImageSource.create(ImageResources.scatter_2_3), ImageSource.create(ImageResources.scatter_2_4),
        ImageSource.create(ImageResources.scatter_2_5), ImageSource.create(ImageResources.scatter_2_6),
        ImageSource.create(ImageResources.scatter_2_7), ImageSource.create(ImageResources.scatter_2_8),
        ImageSource.create(ImageResources.scatter_2_9), ImageSource.create(ImageResources.scatter_2_10)),
        spacing = 0.06f)
