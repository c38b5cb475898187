package render

import android.graphics.Bitmap
import geometry.ObjectPool
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlTexture

/** A source's answer to a request: its texture, unless there is [Status.None], and whether it is done. */
class Answer private constructor() {
    enum class Status {
        /** No texture. */
        None,

        /** A texture that still waits for a source, e.g. an image being decoded. */
        Incomplete,

        /** The complete texture. */
        Done
    }

    private var texture: GlTexture? = null
    private var status = Status.None

    fun status() = status

    fun isDone() = status == Status.Done

    fun texture(): GlTexture = checkNotNull(texture) { "The source answered without a texture" }

    /** The texture's pixels; call it on the GL thread. */
    fun bitmap(): Bitmap = GlRenderTarget().run {
        drawTexture(texture())
        toBitmap().also { releaseGlContext() }
    }

    fun recycle() {
        texture = null
        status = Status.None
        pool.recycle(this)
    }

    companion object {
        private val pool = ObjectPool(100) { Answer() }

        internal fun obtain(texture: GlTexture?, complete: Boolean) = pool.obtain().also {
            it.texture = texture
            it.status = if (texture == null) Status.None else if (complete) Status.Done else Status.Incomplete
        }
    }
}
