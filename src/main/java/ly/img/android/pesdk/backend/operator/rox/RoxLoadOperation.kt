/*
 * Produces the first texture of the render chain in one of three ways: it passes through a texture
 * the source already delivers, draws the current video frame, or renders a region of a tiled image
 * source into a render target sized to the request. State objects are fetched lazily from the
 * state handler. glSetup creates the tile texture and the shared preview target once, and reloads
 * the source whenever LoadState reports a change. Flags set by updateSource (isImageLoaded,
 * needsInitialLoad, canCache) then decide three things in doOperation: whether a final render is
 * flagged incomplete, whether LoadState is notified, and whether the result is flagged dirty.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import geometry.FloatRect
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlSourceTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVideoSourceTexture
import ly.img.android.R
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import render.RenderRequest
import kotlin.math.min
import kotlin.math.roundToInt

open class RoxLoadOperation : RoxGlOperation() {
    private val loadState: LoadState by lazy { stateHandler[LoadState::class.java] }
    private val saveState: EditorSaveState by lazy { stateHandler[EditorSaveState::class.java] }
    private val loadSettings: LoadSettings by lazy { stateHandler[LoadSettings::class.java] }
    private val videoState: VideoState by lazy { stateHandler[VideoState::class.java] }
    private val videoTexture by lazy { GlVideoSourceTexture() }

    /**
     * Created only in glSetup. updateSource is a no-op until then, but doOperation uses it
     * directly, so glSetup must run first.
     */
    private lateinit var sourceTileTexture: GlSourceTexture
    private var isImageLoaded = false
    /**
     * Set on each pass-through. The next non-pass-through call clears it and recomputes
     * isImageLoaded.
     */
    private var sourceFound = false
    /**
     * Null until the first load. updateSource reloads only when loadSettings.source differs from
     * this.
     */
    private var lastLoadedUri: Uri? = null
    private val requestedTexture by SetupInit {
        GlRenderTarget().also {
            it.setParameters(GLES20.GL_LINEAR)
        }
    }
    private val previewShape by SetupInit { GlRect() }
    /**
     * Reset to true on every source change and cleared on the first successful render, so
     * notifyLoaded fires once per source.
     */
    private var needsInitialLoad = true
    private var releasePending = false

    override val estimatedMemoryConsumptionFactor: Float
        get() = 1.0f

    override fun doOperation(requested: RenderRequest): GlTexture? {
        // The source already delivers the requested texture, so it is passed through directly.
        sourceTextureAsRequestedOrNull(requested)?.also { sourceTexture ->
            sourceFound = true
            if (requested.isPreview) {
                previewTexture?.also { preview ->
                    preview.copyFrom(
                        sourceTexture,
                        FloatRect.obtain(0, 0, requested.width, requested.height).apply {
                            val minSide = min(width, height)
                            scale(minSide, minSide, null)
                        },
                        requested.width,
                        requested.height
                    )
                }
            }
            // Returning here skips the tile rendering and the cache and dirty handling below.
            return sourceTexture
        }

        // Video frames bypass the tile texture entirely.
        if (loadState.sourceType == LoadState.SourceType.VIDEO) return renderVideoFrame(requested)

        // A final render before the image is loaded is flagged incomplete but still rendered.
        if (!requested.isPreview) {
            if (!isImageLoaded) {
                flagAsIncomplete()
            }
        }
        if (sourceFound) {
            sourceFound = false
            // After a pass-through, the image counts as loaded only if the tile texture is tiled
            // and the source is an image.
            isImageLoaded = sourceTileTexture.isTiled && loadState.sourceType == LoadState.SourceType.IMAGE
        }


        if (!requested.isPreview) {
            // Only final renders of an untiled source re-check the source. updateSource itself
            // does nothing unless the URI changed.
            if (!sourceTileTexture.isTiled) {
                updateSource()
            }
        } else {
            if (releasePending) releasePending = false
        }

        requestedTexture.setSize(requested.width, requested.height)
        // The flag is true for final renders; previews pass false. A false result flags the render
        // incomplete.
        sourceTileTexture.render(requested.sourceRect, requestedTexture,
            !requested.isPreview).also {
            if (!it) {
                flagAsIncomplete()
            } else if (needsInitialLoad) {
                needsInitialLoad = false
                loadState.notifyLoaded()
            }
        }

        if (requested.isPreview) {
            previewTexture?.also { preview ->
                val previewRegion = FloatRect.obtain(requested.sourceRect).apply {
                    val minSide = min(width, height)
                    scale(minSide, minSide, null)
                }
                sourceTileTexture.render(previewRegion, preview, false)
                previewRegion.recycle()
            }
        }

        // canCache is set true only in updateSource's image branch. Otherwise the output is
        // flagged dirty so it is rendered again.
        if (!canCache) {
            flagAsDirty()
        }

        return requestedTexture
    }

    /** Draws the frame of the video's timeline at VideoState's time: its clip's frame of that time. */
    private fun renderVideoFrame(requested: RenderRequest): GlTexture {
        val time = videoState.timeInNanoseconds
        val part = stateHandler[VideoCompositionSettings::class.java].getCompositionPartAt(time)
        val size = loadState.imageSize
        requestedTexture.setSize(requested.width, requested.height)
        // The presentation time is divided by 1000, for example 2_000_000_000 ns becomes 2_000_000
        // µs. A missing composition part or a failed render flags the frame incomplete.
        if (part == null || !videoTexture.render(
                part.videoSource, part.getInternalPresentationTimeInNano(time, requested.isPreview) / 1000,
                size.width, size.height, requested.sourceRect, requestedTexture
            )
        ) {
            flagAsIncomplete()
        } else if (needsInitialLoad) {
            needsInitialLoad = false
            loadState.notifyLoaded()
        }
        // The frame changes with the time, so it is never taken from the cache; while the video
        // plays, the preview asks for the next one at once.
        canCache = false
        if (requested.isPreview && videoState.isPlaying) flagAsDirty()
        return requestedTexture
    }

    open fun updateSource() {
        if (this::sourceTileTexture.isInitialized) {
            val loadUri = loadSettings.source
            // Calling twice with the same URI loads only once.
            if (lastLoadedUri != loadUri) {
                when (loadState.sourceType) {
                    // A broken source shows the bundled placeholder drawable instead.
                    LoadState.SourceType.BROKEN -> {
                        sourceTileTexture.setSource(ImageSource.create(R.drawable.imgly_broken_or_missing_file), false)
                    }
                    LoadState.SourceType.VIDEO -> {
                        isImageLoaded = false
                    }
                    else -> {
                        isImageLoaded = true
                        // The source must be non-null here, or the !! throws. The second argument
                        // follows whether an export is running.
                        sourceTileTexture.setSource(ImageSource.create(loadUri!!), saveState.isExporting)
                        canCache = true
                    }
                }
                needsInitialLoad = true
                lastLoadedUri = loadUri
            }
        }
    }

    override fun glSetup(): Boolean {
        if (!this::sourceTileTexture.isInitialized) {
            sourceTileTexture = GlSourceTexture().apply {
                // Source changes trigger a re-render only while not exporting.
                setChangeListener { if (!saveState.isExporting) flagAsDirty() }
            }
            // Each side is 72 × uiDensity, rounded; a density of 2.0 gives 144×144.
            previewTexture = GlRenderTarget((uiDensity * 72f).roundToInt(), (72f * uiDensity).roundToInt()).apply {
                setParameters(GLES20.GL_LINEAR)
            }
        }

        var contextChanged = false

        // The return value is true only when LoadState changed, after the source has been
        // reloaded.
        if (loadState.isChanged) {
            updateSource()
            contextChanged = true
        }

        return contextChanged
    }

    override fun onRelease() {
        super.onRelease()
        releasePending = true
    }

    companion object {
        /**
         * Held in the companion, so all instances share it. It stays null until glSetup assigns
         * it, and each preview use is skipped while it is null.
         */
        var previewTexture by GlOperation.SetupInit<GlRenderTarget?> { null }
    }

}
