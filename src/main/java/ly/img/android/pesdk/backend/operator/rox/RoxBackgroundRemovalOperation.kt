package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.opengl.GLES20
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import render.RenderRequest
import kotlin.math.max
import kotlin.math.min

/**
 * While BackgroundRemovalSettings.removeBackground is set, the photo is rendered through the
 * segmentation module's answer for it (BackgroundRemovalState asks the module once); otherwise,
 * and until the module answered, the photo passes through.
 */
class RoxBackgroundRemovalOperation : RoxGlOperation() {
    private val loadSettings by lazy { stateHandler[LoadSettings::class] }
    private val loadState by lazy { stateHandler[LoadState::class] }
    private val removalState by lazy { stateHandler[BackgroundRemovalState::class] }
    private val removalSettings by lazy {
        // A change of the setting, by the menu or by undo and redo, renders the photo again.
        stateHandler[BackgroundRemovalSettings::class].also { it.addCallback { flagAsDirty() } }
    }
    private val removedTexture by SetupInit { GlImageTexture.LINEAR() }
    private val resultTexture by SetupInit { GlRenderTarget().apply { setParameters(GLES20.GL_LINEAR) } }
    private var uploaded: Bitmap? = null

    override val estimatedMemoryConsumptionFactor: Float
        get() = 1f

    override fun glSetup(): Boolean {
        uploaded = null
        return true
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val source = sourceTextureAsRequested(requested)
        if (!removalSettings.removeBackground) return source
        val removed = removalState.removeBackground(::photo) { flagAsDirty() } ?: return source
        if (uploaded !== removed) {
            removedTexture.setBitmap(removed)
            uploaded = removed
        }
        // The module's answer shows the whole photo, of which the request's area is drawn.
        val imageSize = loadState.imageSize
        resultTexture.setSize(requested.width, requested.height)
        resultTexture.copyFrom(removedTexture, requested.sourceRect, imageSize.width, imageSize.height)
        return resultTexture
    }

    /** The photo, no larger than a texture can be. */
    private fun photo(): Bitmap {
        val side = min(GlTexture.maxSize, max(loadState.imageSize.width, loadState.imageSize.height))
        return ImageSource.create(loadSettings.source!!).getBitmap(side, side)!!
    }
}
