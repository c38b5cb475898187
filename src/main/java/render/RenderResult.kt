package render

import ly.img.android.opengl.textures.GlTexture

/** What an operation rendered: its texture, and whether it is complete or still waits for a source. */
abstract class RenderResult {
    var texture: GlTexture? = null
    internal var isComplete = true

    fun setComplete(complete: Boolean) {
        isComplete = complete
    }

    /** Hands the result on as an [Answer] and recycles it. */
    fun answer() = Answer.obtain(texture, isComplete).also { recycle() }

    abstract fun recycle()
}
