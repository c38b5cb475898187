/*
 * Mixes several audio sources into one 16-bit stereo AudioTrack stream. A background loop
 * repeatedly asks each source to fill a buffer, mixes the results sample by sample into one
 * buffer, and writes that buffer to the track. Each source reads from a pair of buffer slots and
 * swaps in the next queued block when a read runs past the end.
 */
package media

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.ReleasableReference
import ly.img.android.pesdk.utils.ThreadLoop
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

class AudioMixer(private val sampleRate: Int = 48000) {

    /**
     * One block of PCM samples and its timestamp.
     */
    private data class SampleInfo(var samples: ShortArray, var presentationTimeUs: Long) {
        fun getSample(i: Int) = samples[i]
        val sampleCount: Int
            get() = samples.size
    }

    inner class ResampledSource {
        private var offset: Int = 0
        private var bufferIndex = 0
        /**
         * A single zero sample, used whenever no queued block is ready.
         */
        private var silence = SampleInfo(shortArrayOf(0), 0)
        private var buffers = arrayOf(silence, silence)
        /**
         * Source samples read per fill; fillBuffer compares it with targetCount to get the
         * resampling ratio.
         */
        private var readCount = sampleRate
        private var readPos = 0
        private var pending = LinkedBlockingQueue<SampleInfo>()
        private var muted = false

        private fun commitPosition() {
            offset = readPos
        }

        /**
         * Indexes relative to offset. Running past the current slot swaps slots, loads the next
         * queued block (or silence), and re-bases the index. readPos keeps the last position read,
         * and the next fill starts from it.
         */
        private fun sampleAt(i: Int): Short {
            var pos = offset + i
            // Negative positions reach back into the previous buffer
            if (pos < 0) {
                val b = buffers[(bufferIndex + 1) % 2]
                return b.getSample(b.sampleCount + pos)
            }
            var b = buffers[bufferIndex]
            if (pos >= b.sampleCount) {
                offset -= b.sampleCount

                // Swap to the other buffer slot and fill it with the next queued samples
                bufferIndex = (bufferIndex + 1) % 2
                // The wait is effectively zero, so playback never stalls for missing input;
                // silence fills the gap.
                buffers[bufferIndex] = pending.poll(1, TimeUnit.NANOSECONDS) ?: silence

                b = buffers[bufferIndex]

                pos = offset + i
            }
            readPos = pos
            return b.getSample(pos)
        }

        fun fillBuffer(buffer: ShortArray, targetCount: Int): Boolean {
            commitPosition()

            // With readCount 48000 and targetCount 48000 the ratio is 1, so samples are copied
            // directly; for 44100 it is about 1.088.
            val ratio = readCount.toFloat() / targetCount

            for (i in buffer.indices) {
                val value = if (ratio == 1f) {
                    sampleAt(i)
                } else {
                    // Linear interpolation between the two neighbouring source samples
                    val indexF = i * ratio
                    val dec = indexF - floor(indexF)
                    val a = indexF.toInt()
                    val b = ceil(indexF).toInt()
                    val x1 = sampleAt(a)
                    val x2 = sampleAt(b)
                    (x1 * (1 - dec) + x2 * dec).toInt()
                }
                buffer[i] = value.toShort()
                if (muted) {
                    buffer[i] = 0
                }
            }

            return true
        }
    }

    private val minBufferSize =
        AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
    private val audioTrack =
        AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRate,
            AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBufferSize,
            AudioTrack.MODE_STREAM
        )

    private val lock = ReentrantReadWriteLock(true)
    private val sources = HashSet<ResampledSource>()

    private val mixLoop: (ThreadLoop) -> Unit = { loop ->
        while (loop.isRunning && sources.size > 0) {
            if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
                // minBufferSize is in bytes and each 16-bit sample takes two bytes, so half as
                // many shorts fill it.
                val finalBuffer = ShortArray(minBufferSize / 2)
                val audioBuffer = ShortArray(minBufferSize / 2)
                // The read lock is held while the sources are iterated, so a holder of the write
                // lock cannot change the set in the middle of a mix.
                lock.read {
                    for (source in sources) {
                        if (source.fillBuffer(audioBuffer, sampleRate)) {
                            mixInto(finalBuffer, audioBuffer)
                        }
                    }
                }
                // In stream mode this write blocks until the track accepts the data, which sets
                // the pace of the loop.
                audioTrack.write(finalBuffer, 0, finalBuffer.size)
            }
        }
    }

    init {
        ReleasableReference<LoopThread> { LoopThread("audio mixer", mixLoop).apply { audioTrack.play(); start() } }
    }

    companion object {

        init {
            AudioMixer()
        }

        /**
         * Scales s1 by 1-weight and s2 by 1+weight, each capped at 1, then shifts both to
         * 0..65535. Silence in both gives a=b=32768, which takes the second branch:
         * 131072-32768-65536 = 32768, and subtracting 32768 gives 0.
         */
        fun mixSample(s1: Short, s2: Short, weight: Float = 0f): Int {
            // Shift both samples into the unsigned range before mixing
            val a = (s1 * (1 - weight).coerceAtMost(1f)).roundToInt() + 32768
            val b = (s2 * (1 + weight).coerceAtMost(1f)).roundToInt() + 32768
            val mul = if (a < 32768 || b < 32768) {
                // If either value is below the midpoint, the largest product is 32767*65535, which
                // still fits in an Int.
                a * b / 32768
            } else {
                (a + b) * 2 - (a.toLong() * b / 32768).toInt() - 65536
            }
            if (mul == 65536) {
                return 32767
            }
            // Keeps the result inside the Short range before callers convert it.
            return MathUtils.clamp(mul - 32768, -32768, 32767)
        }


        /**
         * Mixes in place into result. Both arrays must have the same length.
         */
        fun mixInto(result: ShortArray, samplesToAdd: ShortArray, weight: Float = 0f) {
            if (result.size != samplesToAdd.size) {
                throw IllegalArgumentException("array size must be equal")
            }
            for (index in result.indices) {
                result[index] = mixSample(result[index], samplesToAdd[index], weight).toShort()
            }
        }
    }

}
