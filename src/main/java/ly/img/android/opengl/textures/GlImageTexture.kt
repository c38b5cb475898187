package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20

/** A texture holding a bitmap. */
open class GlImageTexture : GlTexture() {
    @Volatile
    private var pending: Bitmap? = null

    /** Uploads [bitmap] now; call it on the GL thread. */
    fun setBitmap(bitmap: Bitmap) {
        pending = null
        upload(bitmap)
    }

    /** Keeps [bitmap] to upload when the texture is next used on the GL thread; call it on any thread. */
    fun setBitmapLater(bitmap: Bitmap) {
        width = bitmap.width
        height = bitmap.height
        pending = bitmap
    }

    override fun onPrepare() {
        pending?.let {
            pending = null
            upload(it)
        }
    }

    companion object {
        /** A texture sampled with linear filtering. */
        @JvmStatic
        fun LINEAR() = GlImageTexture().apply { setParameters(GLES20.GL_LINEAR) }
    }
}
