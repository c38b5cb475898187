package interpolation

/**
 * Reads one channel of interleaved PCM [samples] at a fractional frame index, linearly between
 * the two neighbouring frames. [weights] (one a frame, shared by the channels of a page) holds the
 * fractions of the frame index that the channel read last.
 */
class Interpolator(private val samples: ShortArray, private val channel: Int, private val channels: Int, private val weights: FloatArray) {
    private val frameCount = samples.size / channels

    fun reset() = weights.fill(0f)

    fun interpolate(index: Float): Short {
        if (frameCount == 0) return 0
        val clamped = index.coerceIn(0f, (frameCount - 1).toFloat())
        val frame = clamped.toInt()
        val fraction = clamped - frame
        weights[frame] = fraction
        val next = minOf(frame + 1, frameCount - 1)
        val a = samples[frame * channels + channel]
        val b = samples[next * channels + channel]
        return (a + (b - a) * fraction).toInt().toShort()
    }
}
