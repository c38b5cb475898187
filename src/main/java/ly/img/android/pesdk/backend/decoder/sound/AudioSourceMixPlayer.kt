/*
 * Plays the audio of a video composition through an Android AudioTrack on a background loop
 * thread, keeping it close to the video's current playback time. Calling play starts the decoder
 * thread on first use. On each pass the thread reads the video time, resyncs when drift is larger
 * than one buffer, decodes one buffer of PCM from the active composition part, optionally mixes in
 * an overlay track, and writes the result to the track. Playing, mute and foreground state are
 * each held in a field and combined into one flag. Stop releases the thread, the cached readers
 * and the overlay reader.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process

import app.util.WaitableFlag

import app.videoclip.MediaTimeline

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import media.AudioMixer

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.ReleasableReference
import ly.img.android.pesdk.utils.ThreadLoop
import ly.img.android.pesdk.utils.ValueCache

class AudioSourceMixPlayer(
  override var stateHandler: StateHandler
) : StateHandlerOwner {
  private val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
  private val videoPlayState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
  private val videoComposition: VideoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
  private val audioOverlay: AudioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }

  /**
   * Builds a streaming stereo 16-bit track at 44100 Hz whose buffer is the platform minimum. The
   * first lambda checks whether the track is left uninitialized.
   */
  private val audioTrack: ReleasableReference<AudioTrack> = ReleasableReference(
    { it.state == AudioTrack.STATE_UNINITIALIZED },
    { track ->
      try {
        // Stop and release are wrapped separately, so a stop that throws (for example on a track
        // that never initialized) still lets release run.
        track.stop()
      } catch (ignore: Exception) {
      }

      try {
        track.release()
      } catch (ignore: Exception) {
      }
    },
    {
      AudioTrack(
        AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL_OUT_STEREO, ENCODING_PCM_16BIT, bufferSize,
        AudioTrack.MODE_STREAM
      )
    }
  )

  /**
   * This reads trimSettings while the object is being built, so the mute state is taken from the
   * model at that point.
   */
  private var isMuted = trimSettings.isMuted
  private var appIsInForeground = true
  var isPlaying: Boolean = false
    private set

  var isStopped = false

  /**
   * This is null when no overlay source is set. needRenew compares the reader's source with the
   * current setting, so a new or removed overlay brings in a new reader.
   */
  private val overlayPcmData: ReleasableReference<AudioSourceReader?> = ReleasableReference(
    release = {
      it?.release()
    },
    create = {
      audioOverlay.audioOverlay?.audioSource?.let {
        AudioSourceReader(it)
      }
    },
    needRenew = {
      it?.source != audioOverlay.audioOverlay?.audioSource
    }
  )

  private fun getCompositionPart(
    presentationTimeInNanoseconds: Long
  ): MediaTimeline? {
    return videoComposition.getCompositionPartAt(presentationTimeInNanoseconds)
  }

  private val pcmDataCache: ValueCache<AudioSourceReader> = ValueCache {
    it.release()
  }

  private val startLock = ReentrantLock(true)

  /**
   * This is false at construction because isPlaying starts out false. It has to be declared after
   * the three fields it reads.
   */
  private var doDecodeAndPlay: WaitableFlag =
    WaitableFlag(!isMuted && appIsInForeground && isPlaying)

  /**
   * Reuses the cached reader whose source matches the part's source and otherwise creates one.
   * Readers are released through the callback on 88 when the cache is cleared in stop.
   */
  private fun getPcmCache(audioSource: AudioSource): AudioSourceReader {
    return pcmDataCache.getValueFor({
      it?.source == audioSource
    }) { AudioSourceReader(audioSource) }
  }

  private var lastPlayedTime = -1L

  private fun playAudioAt(
    track: AudioTrack,
    globalTimeInNanoseconds: Long = Long.MAX_VALUE
  ): Long {
    // If the requested time is the same as on the last call, the same buffer is not decoded again,
    // and the last computed time is returned.
    if (lastPlayedTime == globalTimeInNanoseconds) {
      return currentPlayTimeInNanoseconds
    }
    lastPlayedTime = globalTimeInNanoseconds

    // When no composition part covers this time, nothing is written, and the time is moved forward
    // by 1000 ns.
    val part = getCompositionPart(globalTimeInNanoseconds) ?: return globalTimeInNanoseconds + 1000
    val pcmDataCache = getPcmCache(part.audioSource)
    val overlayCache = overlayPcmData.value

    return try {
      // bufferSize counts bytes, and each 16-bit sample is two bytes. For example, 14176 bytes
      // gives 7088 shorts, which is 3544 stereo frames, or about 80 ms at 44100 Hz.
      val sampleCount = bufferSize / 2
      val musicSound = ShortArray(sampleCount)

      val overlayCacheSound = if (overlayCache != null)
        ShortArray(bufferSize / 2) else null

      val framesRead = pcmDataCache.readSamples(
        buffer = musicSound,
        startTime = part.getInternalPresentationTimeInNano(globalTimeInNanoseconds),
        sampleRate = SAMPLE_RATE,
        channelCount = CHANNEL_COUNT
      )

      if (overlayCacheSound != null) {

        if (overlayCache != null) {
          // The overlay is timed from the trim start. With global 5 s, trim start 2 s and overlay
          // start 1 s, reading begins at 4 s in the overlay.
          val sourceTimeTrimmed =
            globalTimeInNanoseconds - trimSettings.startTime
          overlayCache.readSamples(
            buffer = overlayCacheSound,
            startTime = sourceTimeTrimmed + audioOverlay.startInNanoseconds,
            sampleRate = SAMPLE_RATE,
            channelCount = CHANNEL_COUNT
          )
        }

        AudioMixer.mixInto(musicSound, overlayCacheSound, audioOverlay.volumeBalance)
      }

      val currentTime = part.getTimeAtFrame(framesRead)

      // In stream mode this write blocks until the track accepts the data, and that paces the loop
      // at playback speed.
      track.write(musicSound, 0, sampleCount)

      currentTime
    } catch (e: Exception) {
      e.printStackTrace()
      // On failure the previous time is kept, so the next pass tries the same position again.
      currentPlayTimeInNanoseconds
    }
  }

  private fun applyAppIsInForeground(value: Boolean) {
    appIsInForeground = value
    updateShouldDecodeAndPlay()
  }

  private fun applyMuted(value: Boolean) {
    isMuted = value
    updateShouldDecodeAndPlay()
  }

  private fun applyPlaying(value: Boolean) {
    isPlaying = value
    updateShouldDecodeAndPlay()
  }

  private fun updateShouldDecodeAndPlay() {
    doDecodeAndPlay.value = !isMuted && appIsInForeground && isPlaying
  }

  private val audioDecoderRunnable: (ThreadLoop) -> Unit = { loop ->
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)

    while (loop.isRunning) {
      // This checks the three fields directly rather than doDecodeAndPlay.
      if (appIsInForeground && !isMuted && isPlaying) {

        val targetPlayTime = videoPlayState.timeInNanoseconds
        var playTime = currentPlayTimeInNanoseconds
        // When audio drifts more than one buffer ahead of or behind the video, playback resyncs
        // to the video's time.
        if (playTime < targetPlayTime - bufferTime || playTime > targetPlayTime + bufferTime) {
          playTime = targetPlayTime
        }

        val track = audioTrack.value
        if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
          track.play()
        }

        // A buffer is decoded only when the video time has moved since the last pass. Otherwise
        // the loop goes on to its wait.
        if (targetPlayTime != recentlyPlayedTime) {
          recentlyPlayedTime = targetPlayTime
          currentPlayTimeInNanoseconds = playAudioAt(track, playTime)
        }
      }

      // The wait lasts at most one second, so the loop checks isRunning and the state fields again
      // even if no one notifies it.
      synchronized(loop.lock) {
        if (loop.isRunning && loop.isWaiting) {
          try {
            (loop.lock as Object).wait(1000)
          } catch (e: InterruptedException) {
          }
        }
      }
    }

    audioTrack.isReleasable = true
  }

  private var decoderThread: ReleasableReference<LoopThread> = ReleasableReference(
    release = { oldValue ->
      doDecodeAndPlay.value = true
      audioTrack.isReleasable = false
      oldValue.stop()
    },
    create = { LoopThread("AudioSourceMixPlayer decoder", audioDecoderRunnable).also { it.start() } }
  )
  private var currentPlayTimeInNanoseconds = 0L
  private var recentlyPlayedTime = 0L

  fun pause() {
    isStopped = false
    applyPlaying(false)
  }

  fun play() {
    isStopped = false
    applyPlaying(true)
    // The fair lock serializes first access, and that access creates and starts the decoder
    // thread.
    startLock.withLock { decoderThread.value }
  }

  fun stop() {
    // Playing is cleared before the thread is released, so the loop stops decoding before the
    // readers it uses are freed.
    applyPlaying(false)
    isStopped = true
    decoderThread.release()
    pcmDataCache.clear()
    overlayPcmData.release()
  }

  fun release() {
    // Unregisters from the state handler, then runs the full stop.
    finalize()
    stop()
  }

  fun onAppPause() {
    applyAppIsInForeground(false)
  }

  fun onAppResume() {
    applyAppIsInForeground(true)
  }

  fun onAppStop() {
    stop()
  }

  fun onMuteChange() {
    applyMuted(trimSettings.isMuted)
  }

  companion object {
    const val SAMPLE_RATE = 44100
    const val CHANNEL_COUNT = 2
    private const val ENCODING_PCM_16BIT = AudioFormat.ENCODING_PCM_16BIT
    private const val CHANNEL_OUT_STEREO = AudioFormat.CHANNEL_OUT_STEREO
    /**
     * This is in bytes. bufferTime below is its length as playback time and sets the drift
     * tolerance for the resync.
     */
    internal val bufferSize = AudioTrack.getMinBufferSize(
      SAMPLE_RATE, CHANNEL_COUNT,
      ENCODING_PCM_16BIT
    )
    private val bufferTime = AudioSourceReader.samplesToNanos(bufferSize, SAMPLE_RATE, CHANNEL_COUNT)
  }

  init {
    // The player registers with the state handler on construction. finalize and release unregister
    // it.
    stateHandler.register(this)
  }

  protected fun finalize() {
    stateHandler.unregister(this)
  }

}
