/*
 * Exports the trimmed video by encoding one rendered frame per chunk. startExport stops playback,
 * reads the trim range and the source's frame rate (30 when unknown or not positive), and creates
 * a VideoExporter sized to the crop rect. For iteration n, processChunk sets the video's time to
 * the n-th frame after the start, renders the transformed area through requestTile and hands the
 * texture to the exporter. This repeats until that time reaches the trim end, when the exporter is
 * finished. Without a result Uri no exporter is made, and the first chunk reports DONE.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import audio.mix.VideoExporter
import geometry.FloatRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import kotlin.math.roundToInt

/**
 * The video saver: renders the frames of the trimmed time range, one a chunk, and encodes them
 * through VideoExporter, with the composition's and the audio overlay's sound mixed, into the
 * export's result Uri.
 */
internal class RoxSaverVideo(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

    private var exporter: VideoExporter? = null
    private var startTime = 0L
    private var endTime = 0L
    private var frameRate = DEFAULT_FRAME_RATE

    /**
     * The video saver keeps no chunk timing, so both bench hooks do nothing.
     */
    override fun startChunkBench() {}

    override fun interruptChunkBench() {}

    override fun startExport() {
        // the saver moves the video's time itself
        if (videoState.isPlaying) videoState.stopVideo()
        val trimSettings = stateHandler.getStateModel(TrimSettings::class.java)
        startTime = trimSettings.startTime
        endTime = trimSettings.endTime
        frameRate = stateHandler.getStateModel(LoadState::class.java).videoSource?.fetchFormatInfo()?.frameRate?.takeIf { it > 0 } ?: DEFAULT_FRAME_RATE
        val outputUri = saveState.resultUri ?: return
        // The rect comes from FloatRect's pool and is given back once its width and height have
        // been read.
        val exportRect = showState.getCropRectFor(FloatRect.obtain())
        // the configured bit rate, 0 keeping the exporter's
        val bitRate = (stateHandler.getStateModel(SaveSettings::class.java) as? VideoEditorSaveSettings)?.bitRate ?: 0
        // the times go in nanoseconds, as VideoExporter's encoders read them
        exporter = VideoExporter(
            stateHandler, outputUri, exportRect.width.roundToInt(), exportRect.height.roundToInt(), frameRate,
            videoBitrate = if (bitRate > 0) bitRate else VideoExporter.DEFAULT_VIDEO_BITRATE, startTimeNs = startTime, endTimeNs = endTime
        )
        exportRect.recycle()
    }

    override fun processChunk(iteration: Int): ChunkResult {
        val exporter = exporter ?: return ChunkResult.DONE
        // Multiplying before dividing keeps whole nanoseconds: at 30 fps, iteration 45 gives 45 ×
        // 1,000,000,000 / 30 = 1,500,000,000, which is 1.5 s after startTime.
        val time = startTime + iteration * 1_000_000_000L / frameRate
        if (time >= endTime) {
            exporter.finish()
            return ChunkResult.DONE
        }
        videoState.timeInNanoseconds = time
        // The tile is a pooled rect filled by transformRect and recycled once requestTile has
        // returned.
        val tile = transformSettings.transformRect(FloatRect.obtain())
        val texture = requestTile(tile)
        tile.recycle()
        // The video time has already moved to this frame; when no texture comes back, nothing is
        // encoded for it.
        texture ?: return ChunkResult.INIT_PHASE
        exporter.enable()
        // The frame's time is passed relative to the trim start, so the output starts at zero.
        exporter.drawFrame(texture, time - startTime)
        exporter.disable()
        updatePreviewTexture(texture)
        return ChunkResult.PROCESSING
    }

    override fun finishingExport() {
        exporter = null
    }

    private companion object {
        const val DEFAULT_FRAME_RATE = 30
    }
}
