package app.textlayout

import android.os.Parcel
import app.imageline.ImageTextLine
import app.line.Line
import app.lineattributes.LineAttributes
import app.particles.ParticleRenderer
import app.text.Words
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import text.design.TextLayout as DesignTextLayout

/**
 * A text layout whose rows are written on holder images ([createParticleSources], drawn anew for
 * each layout, taken in turn), with particles ([getParticleShape]) drawn around the text.
 */
abstract class ParticleTextDesign : TextLayout {
    private var sources: Array<ImageSource> = emptyArray()

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    open fun getParticleShape(): ParticleRenderer? = null

    abstract fun createParticleSources(): Array<ImageSource>

    /** Whether the particles stay inside the text's bounds. */
    open fun isClipped(): Boolean = true

    /** Whether the particles grow with the text. */
    open fun isScalable(): Boolean = false

    override val background: ParticleRenderer?
        get() = getParticleShape()

    override fun layout(text: String, scaleFactor: Float): DesignTextLayout {
        sources = createParticleSources()
        return super.layout(text, scaleFactor)
    }

    override fun createLine(words: Words, index: Int, scaleFactor: Float, attributes: LineAttributes): Line =
        ImageTextLine(words, scaleFactor, attributes, sources[index % sources.size],
            FloatRect.obtain(0.1f, 0.05f, 0.1f, 0.05f).scaleSize(scaleFactor), null, -1)
}
