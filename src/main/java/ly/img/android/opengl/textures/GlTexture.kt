package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLUtils
import ly.img.android.opengl.canvas.GlOperation

/**
 * A GL texture. Its GL object is made when first used, on the GL thread, and made again after the
 * context was lost. As GL draws, the texture's first row (t = 0) is the image's bottom row, so a
 * bitmap is uploaded upside down.
 */
abstract class GlTexture : GlOperation() {
    open val textureType: Int
        get() = GLES20.GL_TEXTURE_2D

    var width = 0
        protected set
    var height = 0
        protected set

    private var handle = 0
    private var filter = GLES20.GL_NEAREST
    private var wrap = GLES20.GL_CLAMP_TO_EDGE

    /** The GL texture, made if there is none yet and brought up to date; it is left bound. */
    val textureId: Int
        get() {
            if (handle == 0) {
                val id = IntArray(1)
                GLES20.glGenTextures(1, id, 0)
                handle = id[0]
                applyParameters()
                onCreate(handle)
            }
            onPrepare()
            return handle
        }

    /** Sets the sampling [filter] (GL_LINEAR, GL_NEAREST or a mipmap filter) and the [wrap] mode. */
    fun setParameters(filter: Int, wrap: Int = GLES20.GL_CLAMP_TO_EDGE) {
        this.filter = filter
        this.wrap = wrap
        if (handle != 0) applyParameters()
    }

    private fun applyParameters() {
        GLES20.glBindTexture(textureType, handle)
        val linear = filter != GLES20.GL_NEAREST && filter != GLES20.GL_NEAREST_MIPMAP_NEAREST && filter != GLES20.GL_NEAREST_MIPMAP_LINEAR
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, filter)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, if (linear) GLES20.GL_LINEAR else GLES20.GL_NEAREST)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, wrap)
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, wrap)
    }

    protected val hasMipmaps: Boolean
        get() = filter != GLES20.GL_LINEAR && filter != GLES20.GL_NEAREST

    /** Called on the GL thread when the GL texture [id] was made. */
    protected open fun onCreate(id: Int) {}

    /** Called on the GL thread each time the texture is about to be used. */
    protected open fun onPrepare() {}

    fun bindTexture(unit: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(textureType, textureId)
    }

    protected fun upload(bitmap: Bitmap) {
        val flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { preScale(1f, -1f) }, false)
        GLES20.glBindTexture(textureType, textureId)
        GLUtils.texImage2D(textureType, 0, flipped, 0)
        if (hasMipmaps) GLES20.glGenerateMipmap(textureType)
        if (flipped !== bitmap) flipped.recycle()
        width = bitmap.width
        height = bitmap.height
    }

    override fun onRebound() {
        handle = 0
    }

    override fun onRelease() {
        if (handle != 0) GLES20.glDeleteTextures(1, intArrayOf(handle), 0)
        handle = 0
    }

    companion object {
        @Volatile
        private var maxTextureSize = 0

        /** GL_MAX_TEXTURE_SIZE of the current context; no limit (Int.MAX_VALUE) while GL reports none. */
        @JvmStatic
        val maxSize: Int
            get() {
                if (maxTextureSize <= 0) {
                    val size = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
                    maxTextureSize = size[0]
                }
                return if (maxTextureSize > 0) maxTextureSize else Int.MAX_VALUE
            }
    }
}
