package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioFormat.CHANNEL_OUT_BACK_CENTER
import android.media.AudioFormat.CHANNEL_OUT_BACK_LEFT
import android.media.AudioFormat.CHANNEL_OUT_BACK_RIGHT
import android.media.AudioFormat.CHANNEL_OUT_FRONT_CENTER
import android.media.AudioFormat.CHANNEL_OUT_FRONT_LEFT
import android.media.AudioFormat.CHANNEL_OUT_FRONT_RIGHT
import android.media.AudioFormat.CHANNEL_OUT_LOW_FREQUENCY
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.content.res.Resources
import app.util.getInt
import app.util.getLongOrDefault
import app.util.getStringOrDefault
import app.util.setInt
import app.util.setLongValue
import extensions.readLazy
import extensions.writeLazy
import java.io.File
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import ly.img.android.AppContext
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.LazyFactory
import ly.img.android.pesdk.utils.LazyHolder
import ly.img.android.pesdk.utils.TimeConverter
import ly.img.android.pesdk.utils.fromParcelUri
import ly.img.android.pesdk.utils.isAssetUri
import ly.img.android.pesdk.utils.isRemote
import ly.img.android.pesdk.utils.normalized
import ly.img.android.pesdk.utils.openAssetFileDescriptor
import ly.img.android.pesdk.utils.toParcelUri

/**
 * Holds the audio source as Resource, Asset, URI or None.
 */
open class AudioSource : Parcelable {

    /**
     * A bundle of audio meta data
     *
     * @property  artist the artist of this audio
     * @property  cover  the cover of this audio
     * @property  title   the title of this audio if present else the filename.
     */
    data class Metadata(
            val artist: String?,
            val cover: Bitmap?,
            val title: String
    ) {
        /**
         * Fields are read in the order artist, cover, title. Title must be present.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader!!),
                parcel.readString()!!
        )
    }

    /**
     * A bundle of audio format information
     *
     * @property  bitRate the bits per sec
     * @property  mimeType
     * @property  sampleRate in how many samples per sec the audio was recorded
     * @property  bufferSize how big the buffer for decoding should be
     * @property  channelMode which channel layout for the decoder
     * @property  channelCount how many channels are in it.
     * @property  durationInNanoseconds the playtime of this audio in nanosec
     * @property  durationInMicroseconds the playtime of this audio in microsec
     * @property  durationInSeconds the playtime of this audio in sec
     * @property  trackIndex the audio resource track index
     * @property  native from the system
     */
    class FormatInfo : Parcelable {
        val bitRate: Int
        val mimeType: String
        val sampleRate: Int
        val bufferSize: Int
        val trackIndex: Int
        val channelMode: Int
        val channelCount: Int
        val durationInNanoseconds: Long
        val durationInMicroseconds: Long
        val durationInSeconds: Int
        val native: MediaFormat

        constructor(
                bitRate: Int,
                mimeType: String,
                sampleRate: Int,
                bufferSize: Int,
                trackIndex: Int,
                channelMode: Int?,
                channelCount: Int,
                durationInMicroseconds: Long,
                native: MediaFormat?
        ) {
            this.bitRate = bitRate
            this.mimeType = mimeType
            this.sampleRate = sampleRate
            this.bufferSize = bufferSize
            this.trackIndex = trackIndex
            this.channelCount = channelCount
            this.durationInMicroseconds = durationInMicroseconds

            // With no mask given, a default layout is derived from channelCount. Counts outside
            // 1..8 fall back to 1.
            this.channelMode = channelMode ?: when (channelCount) {
                1 -> CHANNEL_OUT_FRONT_LEFT // 4
                2 -> CHANNEL_OUT_FRONT_LEFT or CHANNEL_OUT_FRONT_RIGHT // 12
                3 -> CHANNEL_OUT_FRONT_LEFT or CHANNEL_OUT_FRONT_RIGHT or CHANNEL_OUT_FRONT_CENTER // 28
                4 -> CHANNEL_OUT_FRONT_LEFT or CHANNEL_OUT_FRONT_RIGHT or CHANNEL_OUT_BACK_LEFT or CHANNEL_OUT_BACK_RIGHT // 204
                5 -> CHANNEL_OUT_FRONT_LEFT or CHANNEL_OUT_FRONT_RIGHT or CHANNEL_OUT_FRONT_CENTER or CHANNEL_OUT_BACK_LEFT or CHANNEL_OUT_BACK_RIGHT // 220
                6 -> CHANNEL_OUT_FRONT_LEFT or CHANNEL_OUT_FRONT_RIGHT or CHANNEL_OUT_FRONT_CENTER or CHANNEL_OUT_LOW_FREQUENCY or CHANNEL_OUT_BACK_LEFT or CHANNEL_OUT_BACK_RIGHT // 252
                7 -> CHANNEL_OUT_FRONT_LEFT or CHANNEL_OUT_FRONT_RIGHT or CHANNEL_OUT_FRONT_CENTER or CHANNEL_OUT_LOW_FREQUENCY or CHANNEL_OUT_BACK_LEFT or CHANNEL_OUT_BACK_RIGHT or CHANNEL_OUT_BACK_CENTER // 1276
                8 -> CHANNEL_OUT_7POINT1_SURROUND // 6396
                else -> 1
            }

            // Narrowed to Int seconds, while durationInNanoseconds keeps Long precision.
            this.durationInSeconds = TimeConverter.convert(
                    durationInMicroseconds,
                    TimeUnit.MICROSECONDS,
                    TimeUnit.SECONDS
            ).toInt()
            this.durationInNanoseconds = TimeConverter.convert(
                    durationInMicroseconds,
                    TimeUnit.MICROSECONDS,
                    TimeUnit.NANOSECONDS
            )
            this.native = native
                    ?: MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount).apply {
                        setLongValue(MediaFormat.KEY_DURATION, this@FormatInfo.durationInMicroseconds)
                        setInt(MediaFormat.KEY_BIT_RATE, this@FormatInfo.bitRate)
                        // parseFormatInfo doubled KEY_MAX_INPUT_SIZE to get bufferSize, so it is
                        // halved again here. With the default of 32768, bufferSize is 65536 and
                        // the rebuilt format gets 32768.
                        setInt(MediaFormat.KEY_MAX_INPUT_SIZE, this@FormatInfo.bufferSize / 2)
                        setInt(MediaFormat.KEY_CHANNEL_MASK, this@FormatInfo.channelMode)
                    }
        }

        /**
         * The read order must match writeToParcel field for field. The native MediaFormat is not
         * parcelled, so it is rebuilt from these values.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                null
        )

        /**
         * Keep this order in step with the Parcel constructor. channelMode is always written as a
         * resolved Int, so reading it back skips the channelCount fallback.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(bitRate)
            parcel.writeString(mimeType)
            parcel.writeInt(sampleRate)
            parcel.writeInt(bufferSize)
            parcel.writeInt(trackIndex)
            parcel.writeInt(channelMode)
            parcel.writeInt(channelCount)
            parcel.writeLong(durationInMicroseconds)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
                override fun createFromParcel(source: Parcel) = FormatInfo(source)
                override fun newArray(size: Int) = arrayOfNulls<FormatInfo>(size)
            }
        }
    }

    private val headers = mutableMapOf<String, String>()

    /**
     * The title falls back from the embedded title, to the URI path, to the resource name. NONE
     * gets a placeholder without opening a retriever.
     */
    private val metadata: LazyHolder<Metadata> = LazyFactory.create {
        if (sourceType != SOURCE_TYPE.NONE) {
            createMetadataRetriever().let {
                try {
                    val artist = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    val cover = it.embeddedPicture?.let {
                        BitmapFactory.decodeByteArray(
                                it,
                                0,
                                it.size
                        )
                    }
                    Metadata(
                            artist,
                            cover,
                            it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                                    ?: uri?.path
                                    ?: BitmapUtils.getResourceName(resourceId)
                    )
                } finally {
                    // MediaMetadataRetriever can only be closed from API 29 on
                    if (Build.VERSION.SDK_INT >= 29) {
                        it.close()
                    }
                }
            }
        } else {
            Metadata(null, null, "[NO-SOURCE]")
        }
    }

    /**
     * The extractor is always released after the header is read. The value is null when the source
     * has no audio track.
     */
    private val audioFormatInfo: LazyHolder<FormatInfo?> = LazyFactory.create {
        createMediaExtractor()?.let {
            try {
                readFormatInfoFromHeader(it)
            } finally {
                it.release()
            }
        }
    }

    /**
     * These are tri-state caches: null means not probed yet. They are set by createMediaExtractor
     * and createMetadataRetriever.
     */
    private var hasAudioTrack: Boolean? = null
    private var validContainer: Boolean? = null

    internal lateinit var sourceType: SOURCE_TYPE
    internal var resourceId: Int = 0
    internal var uri: Uri? = null

    /**
     * Describe the type of the internal reference.
     *
     * @property RESOURCE the AudioSource is a android resource
     * @property ASSET the AudioSource is a android asset
     * @property URI the AudioSource is a uri
     * @property NONE an internal marker
     */
    internal enum class SOURCE_TYPE {
        RESOURCE, ASSET, URI, NONE
    }

    //region Constructors
    /**
     * You can use methods to get a instance of AudioSource
     *
     * @see [Companion create]
     *
     */
    private constructor(resourceId: Int) {
        // Resource id 0 marks an empty source.
        this.sourceType = when (resourceId) {
            0 -> SOURCE_TYPE.NONE
            else -> SOURCE_TYPE.RESOURCE
        }
        this.resourceId = resourceId
    }

    private constructor(uri: Uri, headers: Map<String, String>? = null) {
        this.sourceType = when {
            uri.isAssetUri() -> SOURCE_TYPE.ASSET
            else -> SOURCE_TYPE.URI
        }
        this.uri = uri
        headers?.run { this@AudioSource.headers.putAll(this) }
    }

    /**
     * Internal method for [CREATOR]. You can use methods to get a instance of AudioSource
     *
     * @see [Companion create]
     *
     */
    protected constructor(parcel: Parcel) {
        // This reads the enum ordinal, so reordering SOURCE_TYPE breaks sources parcelled earlier
        // in the same process.
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader!!).fromParcelUri()

        // A count of zero or below reads no header pairs.
        val headersCount = parcel.readInt()
        if (headersCount > 0) {
            repeat(headersCount) {
                headers[parcel.readString()!!] = parcel.readString()!!
            }
        }

        // Paired with writeLazy at the end of writeToParcel, this restores the format info held at
        // write time.
        parcel.readLazy(audioFormatInfo, FormatInfo::class.java.classLoader!!)
    }

    //endregion

    /**
     * Create [MediaExtractor] for this audio source.
     *
     * Beware: You have to use MediaExtractor.release() to close it.
     *
     * @return  a MediaExtractor with the audio track selected, or null if there is no audio track.
     */
    fun createMediaExtractor(): MediaExtractor? {
        // The URI is normalized before every open. This call replaces the stored uri.
        uri = uri?.normalized()
        // A previous probe found no audio track, or there is no source, so none is opened.
        if (hasAudioTrack == false || sourceType == SOURCE_TYPE.NONE) {
            return null
        }
        val extractor = MediaExtractor()

        // This local shadows the field. The field is updated only after the track scan has
        // finished.
        var hasAudioTrack = false
        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE -> {
                    resources.openRawResourceFd(resourceId).use {
                        extractor.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    }
                }
                SOURCE_TYPE.ASSET -> {
                    uri?.openAssetFileDescriptor()?.use {
                        extractor.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    }
                }
                SOURCE_TYPE.URI -> {
                    // With Uri.EMPTY no data source is set and the track scan below is skipped, so
                    // the result is null.
                    if (uri != Uri.EMPTY) {
                        extractor.setDataSource(AppContext.context, uri!!, headers)
                    }
                }
                else ->
                    throw RuntimeException("Invalid SOURCE_TYPE. Should not happen")
            }

            if (uri != Uri.EMPTY) {
                val trackCount = extractor.trackCount

                var trackIndex = 0
                while (trackIndex < trackCount) {
                    val format = extractor.getTrackFormat(trackIndex)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    // Only the first track whose MIME starts with "audio/" is selected. Later
                    // audio tracks are ignored.
                    if (mime?.startsWith("audio/") == true) {
                        extractor.selectTrack(trackIndex)
                        // Opening an extractor also fills the format cache as a side effect.
                        audioFormatInfo.set(
                                AudioSource.parseFormatInfo(
                                        format,
                                        trackIndex
                                )
                        )
                        hasAudioTrack = true
                        break
                    }
                    trackIndex++
                }
            }
            // The container counts as valid once the data source opened and the track scan ran
            // without throwing.
            validContainer = true
        } catch (exception: Exception) {
            // The source is marked invalid before rethrowing, so the caller still sees the
            // exception.
            validContainer = false
            throw exception
        }
        // An extractor is returned only with an audio track selected. Otherwise it is released
        // here and null is returned.
        if (hasAudioTrack) {
            this.hasAudioTrack = true
            return extractor
        } else {
            this.hasAudioTrack = false
            extractor.release()
        }

        return null
    }

    /**
     * Create [MediaMetadataRetriever] for this audio source.
     * You could try to ask the system to recover any information.<br>
     *
     * Beware: You have to use [MediaMetadataRetriever.release] to close it.
     *
     * @return  a retriever to ask for meta information
     */
    fun createMetadataRetriever(): MediaMetadataRetriever {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        uri = uri?.normalized()

        try {
            when (sourceType) {
                SOURCE_TYPE.RESOURCE -> {
                    resources.openRawResourceFd(resourceId).use {
                        mediaMetadataRetriever.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    }
                }
                SOURCE_TYPE.ASSET -> {
                    uri?.openAssetFileDescriptor()?.use {
                        mediaMetadataRetriever.setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    }
                }
                SOURCE_TYPE.URI -> {
                    // Remote or null URIs go through the string overload so the headers are sent.
                    // Local URIs use the context overload, which does not take the headers.
                    if (uri == null || uri!!.isRemote()) {
                        mediaMetadataRetriever.setDataSource(uri?.toString(), headers)
                    } else {
                        mediaMetadataRetriever.setDataSource(AppContext.context, uri!!)
                    }
                }

                SOURCE_TYPE.NONE -> {
                }
            }

            validContainer = true
        } catch (exception: Exception) {
            validContainer = false
            throw exception
        }

        return mediaMetadataRetriever
    }

    /**
     * Returns the lazily loaded meta information of this source.
     *
     * @return  the meta information
     */
    fun fetchMetadata(): Metadata = metadata.get()
    fun fetchFormatInfo(): FormatInfo? = audioFormatInfo.get()
    /**
     * Uses the cached answer if there is one. Otherwise the probe extractor is released at once,
     * and a null extractor means false.
     */
    fun hasAudio(): Boolean = hasAudioTrack ?: createMediaExtractor()?.let {
        try {
            hasAudioTrack
        } finally {
            it.release()
        }
    } ?: false

    fun hasResourceId(): Boolean = sourceType == SOURCE_TYPE.RESOURCE

    /**
     * @return true if file container is NOT corrupted.
     */
    fun isValidMediaFile(): Boolean = validContainer ?: runCatching { createMediaExtractor() }.getOrNull()?.let {
        try {
            validContainer
        } finally {
            it.release()
        }
    } ?: validContainer ?: false

    /**
     * Equality uses only resourceId and uri, so sourceType and headers are ignored. hashCode uses
     * the same two fields.
     */
    override fun equals(other: Any?): Boolean = (if (other is AudioSource) {
        resourceId == other.resourceId && uri == other.uri
    } else false)

    override fun hashCode(): Int {
        var result = resourceId
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    // Parcelable STUFF
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order in step with the Parcel constructor.
        parcel.writeInt(sourceType.ordinal)
        parcel.writeInt(resourceId)
        parcel.writeParcelable(uri.toParcelUri(), flags)

        parcel.writeInt(headers.size)
        headers.forEach {
            parcel.writeString(it.key)
            parcel.writeString(it.value)
        }

        parcel.writeLazy(audioFormatInfo, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Used as a bitrate fallback when KEY_BIT_RATE is absent.
         */
        private const val KEY_MAX_BITRATE = "max-bitrate"
        // @formatter:off
        private const val CHANNEL_OUT_SIDE_LEFT    = 0x00000800  /* 2048 */
        private const val CHANNEL_OUT_SIDE_RIGHT   = 0x00001000  /* 4096 */
        private const val CHANNEL_OUT_5POINT1_SIDE = (     CHANNEL_OUT_FRONT_LEFT or  CHANNEL_OUT_FRONT_CENTER  or CHANNEL_OUT_FRONT_RIGHT or
                        CHANNEL_OUT_SIDE_LEFT or  CHANNEL_OUT_SIDE_RIGHT or CHANNEL_OUT_LOW_FREQUENCY)
        // @formatter:on

        private const val CHANNEL_OUT_7POINT1_SURROUND = CHANNEL_OUT_5POINT1_SIDE or CHANNEL_OUT_BACK_LEFT or CHANNEL_OUT_BACK_RIGHT

        /**
         * Byte order assumed for decoded PCM samples.
         */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.LITTLE_ENDIAN

        private val resources: Resources get() = AppContext.getAppResources()

        /**
         * Create a new instance of AudioSource from a VideoSource
         *
         * @see [Companion create]
         *
         */
        @JvmStatic
        fun create(videoSource: VideoSource) = if (videoSource.hasResourceId()) {
            create(videoSource.resourceId)
        } else {
            create(videoSource.uri!!)
        }

        /**
         * Parses the [FormatInfo] of an audio track from its MediaFormat.
         */
        fun parseFormatInfo(audioFormat: MediaFormat, trackIndex: Int): FormatInfo {
            // Falls back to 44100 Hz when the format gives no sample rate.
            val sampleRate: Int = audioFormat.getInt(MediaFormat.KEY_SAMPLE_RATE, 44100)
            // The bitrate comes from KEY_BIT_RATE, then "max-bitrate", then 128000.
            val bitrate =
                    if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)
                    } else {
                        null
                    } ?: if (audioFormat.containsKey(KEY_MAX_BITRATE)) {
                        audioFormat.getInteger(KEY_MAX_BITRATE)
                    } else {
                        null
                    } ?: 128000

            // The decode buffer is twice the largest input sample the track reports. With no
            // KEY_MAX_INPUT_SIZE this gives 32768 * 2 = 65536.
            val bufferSize = audioFormat.getInt(
                    MediaFormat.KEY_MAX_INPUT_SIZE,
                    32768
            ) * 2
            // A missing channel count is treated as mono.
            val channelCount: Int = audioFormat.getInt(MediaFormat.KEY_CHANNEL_COUNT, 1)
            val channelMode: Int? =
                    if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                        audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK)
                    } else {
                        null
                    }

            // A missing duration gives 0, so every duration in FormatInfo is 0.
            val duration = audioFormat.getLongOrDefault(MediaFormat.KEY_DURATION, 0L)
            return AudioSource.FormatInfo(
                    bitrate,
                    audioFormat.getStringOrDefault(MediaFormat.KEY_MIME, "UNKNOWN"),
                    sampleRate,
                    bufferSize,
                    trackIndex,
                    channelMode,
                    channelCount,
                    duration,
                    audioFormat
            )
        }

        /**
         * Reads the [FormatInfo] of the first audio track of the extractor.
         *
         * @return the format info or null if there is no audio track.
         */
        fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
            // Unlike createMediaExtractor, this only reads formats. It selects no track and does
            // not touch the caches.
            var trackIndex = 0
            val trackCount = extractor.trackCount

            while (trackIndex < trackCount) {
                val format = extractor.getTrackFormat(trackIndex)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    return parseFormatInfo(format, trackIndex)
                }
                trackIndex++
            }
            return null
        }

        /**
         * Create a new instance of AudioSource from a file
         *
         * @see [Companion create]
         *
         */
        @JvmStatic
        fun create(file: File) = create(Uri.fromFile(file))

        /**
         * Create a new instance of AudioSource from a id that appoint a file resource.
         *
         * @see [Companion create]
         *
         */
        @JvmStatic
        fun create(resourceId: Int) = AudioSource(resourceId)

        /**
         * Create a new instance of AudioSource from a uri.
         *
         * @see [Companion create]
         *
         */
        @JvmStatic
        @JvmOverloads
        fun create(uri: Uri, headers: Map<String, String>? = null) = AudioSource(uri, headers)

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(source: Parcel): AudioSource = AudioSource(source)
            override fun newArray(size: Int): Array<AudioSource?> = arrayOfNulls(size)
        }
    }
}
