/*
 * Exports the whole transformed image as one PNG in a single chunk. startExport fixes the output
 * size and opens the stream. processChunk then requests the full transformed area, draws it
 * through GlProgramPreparePNGData into a framebuffer texture of the target size, reads back the
 * pixels and writes them as a PNG. Until the source texture is available, each
 * chunk reports INIT_PHASE.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import geometry.FloatRect
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import media.UriStreams
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import java.io.OutputStream
import kotlin.math.roundToInt

internal open class PngRoxSaver(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    /**
     * Marked to rerun on a new GL context, so the framebuffer is created within the context that
     * draws into it.
     */
    private val prepareTexture: GlFrameBufferTexture by SetupInit(true) {
        GlFrameBufferTexture().also {
            it.setParameters(GLES20.GL_NEAREST)
        }
    }

    private val colorShiftGlProgram by SetupInit(true) { GlProgramPreparePNGData() }

    /**
     * Set in startExport, which doAChunkOfWork calls before the first processChunk.
     */
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0

    private var outputStream: OutputStream? = null

    /** The encoding of the written file. */
    protected open val compressFormat = Bitmap.CompressFormat.PNG
    protected open val quality = 100


    override fun startChunkBench() {}

    override fun finishingExport() {
        outputStream = null
    }

    override fun processChunk(iteration: Int): ChunkResult {

        // Requests the full transformed image area; the pooled rect is recycled right after the
        // request.
        val tile = transformSettings.transformRect(FloatRect.obtain())

        val requestTile = requestTile(tile)
        tile.recycle()
        // Nothing is drawn or written in this case, and doAChunkOfWork calls again with the same
        // iteration.
        if (requestTile == null) {
            // The requested texture is not available, so we return `INIT_PHASE` as it is
            return ChunkResult.INIT_PHASE
        }
        updatePreviewTexture(requestTile)

        // end() in finally releases the framebuffer even if drawing throws; an exception is only
        // printed, and the pixels are still read and written.
        with(prepareTexture) {
            setSize(targetWidth, targetHeight)

            try {
                begin(true, 0)
                with(colorShiftGlProgram) {
                    use()
                    setTexture(requestTile)
                    draw()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                end()
            }
        }

        // use closes the stream after the PNG is written, which is why this chunk always ends the
        // export with DONE.
        outputStream.use {
            // The pixel array is read from the target-sized framebuffer, and the bitmap is
            // recycled right after compressing it to free its pixel memory.
            val bitmap: Bitmap = prepareTexture.readPixels().getPixels().let {
                Bitmap.createBitmap(
                    it, targetWidth, targetHeight, Bitmap.Config.ARGB_8888
                )
            }
            bitmap.compress(compressFormat, quality, it)
            bitmap.recycle()
        }


        return ChunkResult.DONE
    }

    override fun startExport() {
        val exportRect = showState.getCropRectFor(FloatRect.obtain())
        val enclosedViewPort = FloatRect.of(
            exportRect.width,
            exportRect.height,
            exportRect.width.coerceAtMost(GlTexture.maxSize.toFloat()),
            exportRect.height.coerceAtMost(GlTexture.maxSize.toFloat())
        )

        // Scale down the bitmap to match the targetSize.
        if (transformSettings.targetSize.isSet) {
            targetWidth = transformSettings.targetSize.width
            targetHeight = transformSettings.targetSize.height
        } else {
            targetWidth = enclosedViewPort.width.roundToInt()
            targetHeight = enclosedViewPort.height.roundToInt()
        }

        enclosedViewPort.recycle()
        exportRect.recycle()

        // Without an output URI the method returns here and no stream is opened.
        val outputUri = saveState.resultUri ?: return
        outputStream = UriStreams.openOutputStream(outputUri)
    }

    override fun interruptChunkBench() {}
}
