/*
 * Configures a particle text design that scatters image particles around the text. Each render
 * reads two independent random properties. One picks which of three scatter patterns shapes the
 * particles, and the other picks which pair of holder images supplies them. Both are registered
 * with the shared listeners. The two constructors run identical setup, so any change to padding or
 * to the random properties must be made in both.
 */
package app.textlayout

import android.os.Parcel
import android.os.Parcelable
import app.particles.ParticleRenderer
import app.particles.ScatterParticles
import app.particles.ScatterSetOne
import app.particles.ScatterSetThree
import app.particles.ScatterSetTwo
import app.property.PropertyRegistry
import app.property.RandomInRange
import app.property.RandomItem
import app.resources.ImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource

open class ParticlesTextDesign : ParticleTextDesign {
    /**
     * These are three scatter sets, held in the order the RandomItem below returns them from.
     */
    private val particles: List<ScatterParticles>

    private val particlesValue: RandomItem<ScatterParticles>

    private val randomRange: RandomInRange

    /**
     * Each call reads the RandomItem, so the shape returned follows its current draw from the
     * three scatter sets.
     */
    override fun getParticleShape(): ParticleRenderer? {
        return this.particlesValue.get()
    }

    /**
     * Each drawn value maps to a fixed pair: 0 gives holders 01 and 02, 1 gives 03 and 04, and 2
     * gives 05 and 06. Any other value throws, so widening the range in the constructors without
     * adding a branch would crash here.
     */
    override fun createParticleSources(): Array<ImageSource> {
        return when (this.randomRange.get()) {
            0 ->
                arrayOf(
                    ImageSource.create(ImageResources.particle_holder_01),
                    ImageSource.create(ImageResources.particle_holder_02)
                )
            1 ->
                arrayOf(
                    ImageSource.create(ImageResources.particle_holder_03),
                    ImageSource.create(ImageResources.particle_holder_04)
                )
            2 ->
                arrayOf(
                    ImageSource.create(ImageResources.particle_holder_05),
                    ImageSource.create(ImageResources.particle_holder_06)
                )
            else -> throw RuntimeException("Random out of range")
        }
    }

    override fun isClipped(): Boolean {
        return false
    }

    override fun isScalable(): Boolean {
        return true
    }

    constructor (parcel: Parcel) : super(parcel) {
        // Equal padding of 0.3 is set on all four sides, both when restoring from a parcel and on
        // fresh construction.
        val padding = this.padding
        padding.setBottom(0.3f)
        padding.setTop(0.3f)
        padding.setLeft(0.3f)
        padding.setRight(0.3f)
        // Assigned before the RandomItem whose lambda returns it.
        this.particles = listOf(ScatterSetOne(), ScatterSetTwo(), ScatterSetThree())
        this.particlesValue = PropertyRegistry.register(RandomItem {
            particles
        }, this.listeners)
        // IntRange(0, 2) is inclusive, covering exactly the three cases handled by
        // createParticleSources.
        this.randomRange = PropertyRegistry.register(RandomInRange { IntRange(0, 2) }, this.listeners)
    }

    constructor () : this(IDENTIFIER, FONTS)

    /**
     * This mirrors the parcel constructor step for step; keep the two in sync.
     */
    constructor (identifier: String, fonts: List<String>) : super(identifier, fonts) {
        val padding = this.padding
        padding.setBottom(0.3f)
        padding.setTop(0.3f)
        padding.setLeft(0.3f)
        padding.setRight(0.3f)
        this.particles = listOf(ScatterSetOne(), ScatterSetTwo(), ScatterSetThree())
        this.particlesValue = PropertyRegistry.register(RandomItem {
            particles
        }, this.listeners)
        this.randomRange = PropertyRegistry.register(RandomInRange { IntRange(0, 2) }, this.listeners)
    }

    companion object {
        const val IDENTIFIER = "imgly_text_design_particles"

        private val FONTS = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_wolesbro",
            "imgly_font_wolesbro",
            "imgly_font_montserrat_light"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<ParticlesTextDesign> =
            object : Parcelable.Creator<ParticlesTextDesign> {
                override fun createFromParcel(parcel: Parcel) = ParticlesTextDesign(parcel)
                override fun newArray(size: Int) = arrayOfNulls<ParticlesTextDesign>(size)
            }
    }
}
