package audio.mix

import ly.img.android.opengl.textures.GlTexture

/** A video being exported: frames drawn from textures at their times, then finished. */
interface ExportTrack {
    val durationUs: Long
    val isFinished: Boolean
    fun drawFrame(texture: GlTexture, timeNs: Long)
    fun finish()
    fun disable()
    fun enable()
}
