/*
 * Shows a bitmap, drawable, resource or ImageSource, and decodes sources that need it on a
 * background LoaderThread sized to the view. setContent applies direct content at once. For such a
 * source it stores the Content in pendingContent and restarts the loader. The loader returns a
 * drawable or bitmap with the same contentId through setContentFromWorker, and only a result still
 * matching pendingContent is shown. While attached, the view listens to ProviderState.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.videoclip.ImageSize
import ly.img.android.AppContext
import ly.img.android.Product
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageSourceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.StateListener {

  @Volatile
  private var pendingContent: Content? = null

  @Volatile
  private var lastContent: Content? = null
  /**
   * Each Content built without an explicit id takes the next number, while loader results reuse
   * the id of the request they answer.
   */
  private var contentCounter = 0

  /**
   * If true the current content is kept instead of being cleared while a new image source loads.
   * This results in a less extensive content change, but could mismatch aspect ratio or hide
   * the fact the content isnt loaded yet.
   */
  var lazyUpdate = false

  private var product = Product.fromContext(context)

  private val loaderThread = LoaderThread("ImageSourceView-SourceLoader${System.identityHashCode(this)}${System.identityHashCode(null)}", this)

  /**
   * Null when getInstance throws, in which case the attach and detach hooks skip listener
   * registration.
   */
  val stateHandler = try {
    StateHandler.getInstance(context)
  } catch (e: StateHandler.StateHandlerException) {
    null
  }

  private class LoaderThread(
    name: String,
    private val view: ImageSourceView
  ) : ThreadUtils.NamedThread(name) {
    override fun run() {
      var content = ThreadUtils.runOnMainThreadSync { view.pendingContent }

      if (content != null) {
        val source = content.imageSource
        if (source != null) {
          val size = content.getContentSize()
          // If the view has no size yet, the unchanged request goes back. setContent then sees the
          // same source as lastContent and does nothing, which keeps pendingContent set so
          // onSizeChanged can restart the load.
          if (!size.isEmpty) {
            // GIFs use the source's own drawable only while the global flag is on and the product
            // is not PESDK. Otherwise stateful sources get a state-list drawable and others get a
            // bitmap decoded at the content size.
            val useGif =
                    useAnimatedGif && view.product != Product.PESDK &&
                            source.imageFormat == ImageFileFormat.GIF
            val stateful = source.isStateful

            content = if (useGif) {
              view.Content(
                content.contentId,
                drawable = source.drawable,
                imageSource = source)
            } else if (stateful) {
              view.Content(
                content.contentId,
                drawable = source.createStateListDrawable(size),
                imageSource = source)
            } else {
              view.Content(
                content.contentId,
                bitmap = source.getBitmap(size.width, size.height, true, view.drawableState),
                imageSource = source)
            }
          }
          view.setContentFromWorker(content)
        }
      }
    }
  }

  /**
   * Checks bitmap, then resource id, then drawable or missing source, so a Content with all fields
   * null clears the image. A source equal to the last one is skipped, and lastContent is updated
   * in every case.
   */
  private fun setContent(content: Content) {
    if (content.bitmap != null) {
      pendingContent = null
      super.setImageBitmap(content.bitmap)
    } else if (content.resourceId != 0) {
      pendingContent = null
      super.setImageResource(content.resourceId)
    } else if (content.drawable != null || content.imageSource == null) {
      pendingContent = null
      super.setImageDrawable(content.drawable)
    } else if (content.imageSource != null) {
      val source = content.imageSource
      if (source != lastContent?.imageSource) {
        // The shown image is cleared before the load unless lazyUpdate is set.
        if (content.isAnimated) {
          pendingContent = content
          if (!lazyUpdate) super.setImageDrawable(null)
          loaderThread.restart()
        } else {
          pendingContent = null
          super.setImageResource(source.resourceId)
        }
      }
    }
    lastContent = content
  }

  private fun setContentFromWorker(content: Content) {
    // Runs on the main thread, so pendingContent cannot change during the check. A stale result is
    // dropped, and if a newer request waits the loader restarts for it.
    ThreadUtils.runOnMainThreadSync {
      val pending = pendingContent
      when {
        pending != null && pending.contentId == content.contentId -> setContent(content)
        pendingContent != null -> loaderThread.restart()
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler?.getStateModel(ProviderState::class)?.addListener(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler?.getStateModel(ProviderState::class)?.removeListener(this)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Restarts a load that was waiting for the view's first non-zero size.
    if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && pendingContent != null) {
      loaderThread.restart()
    }
  }

  override fun setImageBitmap(bitmap: Bitmap?) = setContent(Content(bitmap = bitmap))
  override fun setImageDrawable(drawable: Drawable?) = setContent(Content(drawable = drawable))
  override fun setImageResource(resourceId: Int) = setContent(Content(resourceId = resourceId))
  fun setImageSource(source: ImageSource?) {
    source?.context = context
    setContent(Content(imageSource = source))
  }

  private inner class Content(
    val contentId: Int = contentCounter++,
    val resourceId: Int = 0,
    val bitmap: Bitmap? = null,
    val drawable: Drawable? = null,
    val imageSource: ImageSource? = null
  ) {
    /**
     * Fixed when the Content is built: every scale type except CENTER sizes content to the view.
     */
    private val scaleCrop = scaleType != ImageView.ScaleType.CENTER
    private var viewSize = ImageSize(0, 0)
    private var contentSize = ImageSize(0, 0)

    /**
     * True when the source has no resource id or is not static, meaning setContent hands it to the
     * loader.
     */
    val isAnimated = imageSource != null && (!imageSource.hasResourceId() || !imageSource.isStaticImage)

    /**
     * Called from the loader thread; a zero size is re-read on the main thread and stays uncached
     * while empty.
     */
    private fun getViewSize(): ImageSize {
      if (viewSize.isEmpty) {
        val width = this@ImageSourceView.width
        val height = this@ImageSourceView.height
        if (width > 0 && height > 0) {
          viewSize = ImageSize(width, height)
        } else {
          ThreadUtils.runOnMainThreadSync {
            viewSize = ImageSize(this@ImageSourceView.width, this@ImageSourceView.height)
          }
        }
      }
      return viewSize
    }

    /**
     * Cached once non-empty. Example: with CENTER scaling and a drawable reporting -1 x 300, the
     * width falls back to the view width and the height stays 300. With no content at all the size
     * is 1 x 1.
     */
    fun getContentSize(): ImageSize {
      if (contentSize.isEmpty) {
        contentSize = when {
          scaleCrop -> getViewSize()
          bitmap != null -> ImageSize(bitmap.width, bitmap.height)
          drawable != null -> {
            val intrinsicWidth = drawable.intrinsicWidth
            val intrinsicHeight = drawable.intrinsicHeight
            ImageSize(if (intrinsicWidth > 0) intrinsicWidth else getViewSize().width,
                    if (intrinsicHeight > 0) intrinsicHeight else getViewSize().height)
          }
          resourceId != 0 -> {
            val resource = BitmapUtils.getBitmapSize(AppContext.getAppResources(), resourceId)
            ImageSize(resource[0], resource[1])
          }
          imageSource != null -> imageSource.size
          else -> ImageSize(1, 1)
        }
      }
      return contentSize
    }
  }

  companion object{
    @JvmField
    var useAnimatedGif = true
  }

}
