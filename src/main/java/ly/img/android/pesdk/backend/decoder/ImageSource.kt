package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import androidx.annotation.DrawableRes
import app.videoclip.ImageSize
import ly.img.android.AppContext
import ly.img.android.ImageSourceType
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.utils.isAssetUri
import ly.img.android.pesdk.utils.openAssetFileDescriptor
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An image to load: a drawable resource, a file, content or asset Uri ("file:///android_asset/…"),
 * a Base64 string, or a class that paints itself ([CanvasDecoderDrawable]). It reads the image's
 * size and file format, and decodes its bitmap whole or at a requested size. A source made from
 * [ImageSourceType.DEFAULT] holds no image.
 */
class ImageSource private constructor(
    @DrawableRes val resourceId: Int = 0,
    private val uri: Uri? = null,
    private val base64: String? = null,
    private val drawableClass: Class<out CanvasDecoderDrawable>? = null
) : Parcelable {

    /**
     * The context that resources and content are read with; the application's if unset.
     */
    var context: Context? = null

    private val readContext: Context
        get() = context ?: AppContext.context

    /**
     * What the decoder reads from the file's header: its size and MIME type. Width and height are
     * -1 when the data is no bitmap the decoder knows (an XML drawable, say).
     */
    private val header: BitmapFactory.Options by lazy {
        BitmapFactory.Options().also { options ->
            options.inJustDecodeBounds = true
            openStream()?.use { BitmapFactory.decodeStream(it, null, options) }
        }
    }

    /**
     * The painting class's instance, made with [context] on first use and again after [repaint].
     */
    private var painting: CanvasDecoderDrawable? = null
    private val canvasDrawable: CanvasDecoderDrawable
        get() = painting ?: drawableClass!!.getConstructor(Context::class.java).newInstance(readContext).also { painting = it }

    /**
     * A source that paints itself makes its painting anew at its next use, with what it shows then
     * (a smart sticker's time); false for the others, which stay as they are.
     */
    fun repaint() = (drawableClass != null).also { painting = null }

    val size: ImageSize
        get() = when {
            drawableClass != null -> canvasDrawable.size
            header.outWidth > 0 && header.outHeight > 0 -> ImageSize(header.outWidth, header.outHeight)
            resourceId != 0 -> loadResourceDrawable().let { ImageSize(it.intrinsicWidth, it.intrinsicHeight) }
            else -> ImageSize.EMPTY
        }

    val imageFormat: ImageFileFormat
        get() = ImageFileFormat.fromMimeType(header.outMimeType)

    /**
     * The whole image at its own size, or null when there is none.
     */
    val bitmap: Bitmap?
        get() = size.let { getBitmap(it.width, it.height) }

    fun hasResourceId() = resourceId != 0

    /** The images that the source holds: one (a sheet of variants is not read from one file). */
    val variantCount: Int
        get() = 1

    /** Sources are decoded in their stored orientation; an EXIF rotation is not applied. */
    fun fixExifRotation() = this

    /**
     * The image scaled, with its aspect ratio kept, to fit inside [width] x [height] ([fitInside])
     * or to cover it. A bitmap file is first decoded at the largest power-of-two reduction that is
     * still no smaller than that. A drawable that is no bitmap is drawn in [state].
     */
    @JvmOverloads
    fun getBitmap(width: Int, height: Int, fitInside: Boolean = true, state: IntArray? = null): Bitmap? {
        val size = size
        if (size.isEmpty || width <= 0 || height <= 0) return null
        val scale = if (fitInside) {
            min(width.toFloat() / size.width, height.toFloat() / size.height)
        } else {
            max(width.toFloat() / size.width, height.toFloat() / size.height)
        }
        val targetWidth = max(1, (size.width * scale).roundToInt())
        val targetHeight = max(1, (size.height * scale).roundToInt())

        if (drawableClass != null || header.outWidth <= 0) {
            return Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888).also {
                val canvas = Canvas(it)
                canvas.scale(targetWidth.toFloat() / size.width, targetHeight.toFloat() / size.height)
                if (drawableClass != null) {
                    canvasDrawable.draw(canvas)
                } else {
                    loadResourceDrawable().apply {
                        if (state != null) this.state = state
                        setBounds(0, 0, size.width, size.height)
                        draw(canvas)
                    }
                }
            }
        }

        var sampleSize = 1
        while (size.width / (sampleSize * 2) >= targetWidth && size.height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = openStream()?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        if (decoded.width == targetWidth && decoded.height == targetHeight) return decoded
        return Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true).also {
            if (it !== decoded) decoded.recycle()
        }
    }

    private fun openStream(): InputStream? = when {
        resourceId != 0 -> readContext.resources.openRawResource(resourceId)
        base64 != null -> ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT))
        uri != null && uri.isAssetUri() -> uri.openAssetFileDescriptor()!!.createInputStream()
        uri != null -> readContext.contentResolver.openInputStream(uri)
        else -> null
    }

    private fun loadResourceDrawable(): Drawable = readContext.resources.getDrawable(resourceId, readContext.theme)

    /** A drawable resource that is no bitmap and looks different in each view state (a selector). */
    val isStateful: Boolean
        get() = resourceId != 0 && header.outWidth <= 0 && loadResourceDrawable().isStateful

    /** Whether the image is still: every format but an animated GIF. */
    val isStaticImage: Boolean
        get() = imageFormat != ImageFileFormat.GIF

    /** The image as a drawable: the resource's own, or a drawable of the bitmap. */
    val drawable: Drawable?
        get() = if (resourceId != 0) loadResourceDrawable() else bitmap?.let { BitmapDrawable(readContext.resources, it) }

    /** The drawable of a stateful resource, which draws the state of the view that shows it at [size]. */
    fun createStateListDrawable(size: ImageSize): Drawable = loadResourceDrawable().apply { setBounds(0, 0, size.width, size.height) }

    override fun equals(other: Any?) = other is ImageSource && other.resourceId == resourceId &&
            other.uri == uri && other.base64 == base64 && other.drawableClass == drawableClass

    override fun hashCode() = listOf(resourceId, uri, base64, drawableClass).hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
        dest.writeParcelable(uri, flags)
        dest.writeString(base64)
        dest.writeString(drawableClass?.name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId = resourceId)

        @JvmStatic
        fun create(uri: Uri) = ImageSource(uri = uri)

        @JvmStatic
        fun create(drawableClass: Class<out CanvasDecoderDrawable>) = ImageSource(drawableClass = drawableClass)

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun create(type: ImageSourceType) = ImageSource()

        @JvmStatic
        fun createFromBase64String(base64: String) = ImageSource(base64 = base64)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel) = ImageSource(
                source.readInt(),
                source.readParcelable(Uri::class.java.classLoader),
                source.readString(),
                source.readString()?.let { Class.forName(it) as Class<out CanvasDecoderDrawable> }
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }
    }
}
