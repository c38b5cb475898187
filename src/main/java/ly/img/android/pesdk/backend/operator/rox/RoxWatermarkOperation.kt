/*
 * Stamps a watermark image onto each rendered frame. doOperation fetches the source texture and
 * computes the transformed crop rect. When an update was requested or the crop size changed by at
 * least moveThreshold, it runs WatermarkRenderer to decode a bitmap sized to the crop and upload
 * it to watermarkTexture; the renderer runs on a background thread for async requests and inline
 * otherwise. Once the bitmap is ready, the source is copied into a render target and the watermark
 * quad is drawn over it when it meets the requested area; until then the result is flagged
 * incomplete. The flags updateRequested, renderingInProgress and watermarkReady are shared between
 * the GL side and the renderer thread.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES20
import geometry.FloatRect
import geometry.TransformSource
import app.videoclip.ImageSize
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.constant.RectAnchor
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings.Position
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.opengl.programs.GlProgram
import render.RenderRequest
import render.RequestBuilder
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlRenderTarget
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.egl.GlThread

/**
 * The Operation for Watermark.
 *
 * @see WatermarkSettings
 *
 */
class RoxWatermarkOperation : RoxGlOperation() {

  companion object {
    /**
     * Minimum change in crop width or height that triggers a new render, compared with >= in
     * hasBoundsChanged.
     */
    @JvmField
    var moveThreshold = 128L
  }

  private val shapeDrawProgram by SetupInit { GlProgram() }
  private val watermarkTexture by SetupInit { GlImageTexture.LINEAR() }
  private val watermarkRect by SetupInit { GlRect() }
  private val frameBufferTexture by SetupInit {
    GlRenderTarget().apply { setParameters(GLES20.GL_LINEAR) }
  }

  private val watermarkSettings by lazy { stateHandler.getSettings(WatermarkSettings::class.java) }
  private val transformSettings by lazy { stateHandler.getSettings(TransformSettings::class.java) }

  /**
   * Cached size of the image source, filled by the renderer on first run; while null,
   * computeWatermarkRect falls back to the uploaded texture's size.
   */
  private var sourceSize: ImageSize? = null

  private var updateRequested = false

  private var watermarkReady = false
  private var renderingInProgress = false
  /**
   * A value of -1 means nothing has been rendered yet, which hasBoundsChanged treats as changed.
   */
  private var lastWidth: Float = -1f
  private var lastHeight: Float = -1f

  private val memoryConsumptionFactor = 1.5f

  /**
   * With threshold 128 and lastWidth 1000, a new width of 1100 (diff 100) is not a change, but
   * 1130 (diff 130) is.
   */
  private fun hasBoundsChanged(transformedRect: FloatRect): Boolean {
    return lastWidth == -1f || lastHeight == -1f ||
      abs(transformedRect.width - lastWidth) >= moveThreshold ||
      abs(transformedRect.height - lastHeight) >= moveThreshold
  }

  /**
   * The renderer can draw in background
   */
  private val renderer = WatermarkRenderer()

  /**
   * Example: crop 2000x1000, relativeSize 0.2, margin 0.05 gives minSide 1000, a 200x200 box and a
   * 50 margin, so TOP_LEFT anchors the fitted rect at (left+50, top+50); CENTER passes a null
   * anchor at the crop centre.
   */
  private fun computeWatermarkRect(transformedRect: FloatRect, transformSource: TransformSource): FloatRect {
    val minSide = min(transformedRect.width, transformedRect.height)
    val margin = watermarkSettings.margin * minSide
    val size = watermarkSettings.relativeSize.toDouble() * minSide
    val rect = FloatRect.generateCenteredRect(
      FloatRect.obtain(transformSource),
      sourceSize?.width?.toDouble() ?: watermarkTexture.width.toDouble(),
      sourceSize?.height?.toDouble() ?: watermarkTexture.height.toDouble(),
      size.toFloat(),
      size.toFloat(),
      true
    )

    val x: Float
    val y: Float
    val align: RectAnchor?

    when (watermarkSettings.position) {
      Position.TOP_LEFT -> {
        align = RectAnchor.TOP_LEFT
        x = transformedRect.left + margin
        y = transformedRect.top + margin
      }
      Position.TOP_RIGHT -> {
        align = RectAnchor.TOP_RIGHT
        x = transformedRect.right - margin
        y = transformedRect.top + margin
      }
      Position.BOTTOM_LEFT -> {
        align = RectAnchor.BOTTOM_LEFT
        x = transformedRect.left + margin
        y = transformedRect.bottom - margin
      }
      Position.BOTTOM_RIGHT -> {
        align = RectAnchor.BOTTOM_RIGHT
        x = transformedRect.right - margin
        y = transformedRect.bottom - margin
      }
      Position.CENTER -> {
        align = null
        x = transformedRect.centerX()
        y = transformedRect.centerY()
      }
    }
    rect.setAnchor(align, x, y)

    return rect
  }

  /**
   * Call this if the image should be reloaded
   */
  fun requestUpdate() {
    updateRequested = true
    flagAsDirty()
  }

  /**
   * Call this if the image was changed
   */
  fun reset() {
    sourceSize = null
    watermarkReady = false
    // Clearing sourceSize makes the renderer read the image size again on its next run.
    requestUpdate()
  }

  fun markDirty() {
    flagAsDirty()
  }

  override fun doOperation(requested: RenderRequest): GlTexture? {
    // Recycled before returning, after both transformRect and computeWatermarkRect have used it.
    val transformSource = TransformSource.obtain()

    var targetTexture: GlTexture? = RequestBuilder.obtain(requested).run {
      val texture = requestSourceAsTexture(this)
      recycle()
      texture
    }

    if (watermarkSettings.imageSource != null) {
      // Transformed image rect (the crop in the turned image, as the request's area), this is the
      // render region
      val transformedRect = transformSettings.transformRect(FloatRect.obtain(transformSource))

      val newWidth = transformedRect.width
      val newHeight = transformedRect.height

      // Check if there was a relevant change detected, then start the renderer
      if (!renderingInProgress && (updateRequested || hasBoundsChanged(transformedRect))) {
        // The sizes are stored before the renderer starts because it reads lastWidth and
        // lastHeight to size the bitmap; renderingInProgress stops a second render from starting
        // while one is running.
        renderingInProgress = true
        updateRequested = false
        lastWidth = newWidth
        lastHeight = newHeight

        // render the watermark in a background thread if the request is async
        if (requested.isAsync) renderer.start() else renderer.run()
      }


      // Just draw the watermark if it is ready and rendered, otherwise flag the result as incomplete
      if (!watermarkReady) flagAsIncomplete() else {
        // Now compute on which rect we render the watermark
        val requestedRect = requested.sourceRect
        // It shares the render region's coordinates.
        val watermarkRegion = computeWatermarkRect(transformedRect, transformSource)

        // If both rects intersect we must draw the watermark on the targetTexture
        if (RectF.intersects(requestedRect, watermarkRegion)) {
          // Places the watermark region relative to the requested rect, so only the visible part
          // is drawn.
          watermarkRect.setBounds(
            watermarkRegion, renderRect = requestedRect
          )
          // The source is copied into the render target first so that the watermark is drawn on
          // top of it.
          frameBufferTexture.drawTexture(targetTexture)

          try {
            frameBufferTexture.begin(false, 0)
            watermarkRect.begin(shapeDrawProgram)
            shapeDrawProgram.setTexture(watermarkTexture)
            watermarkRect.draw()
            watermarkRect.end()
          } catch (e: Exception) {
            e.printStackTrace()
          } finally {
            // Runs in finally, so the render target is ended even if drawing throws.
            frameBufferTexture.end()
          }
          // If the rects do not intersect, the source texture is returned unchanged.
          targetTexture = frameBufferTexture
        }
      }
    }
    transformSource.recycle()
    return targetTexture
  }

  override val estimatedMemoryConsumptionFactor get() = memoryConsumptionFactor

  /**
   * Resetting the size sentinels makes the next doOperation treat the bounds as changed and render
   * again.
   */
  override fun glSetup(): Boolean {
    watermarkReady = false
    renderingInProgress = false
    lastWidth = -1f
    lastHeight = -1f
    sourceSize = null
    return true
  }

  /**
   * Named with the operation's identity hash, which tells apart renderers of different operation
   * instances.
   */
  inner class WatermarkRenderer : ThreadUtils.NamedThread("WatermarkRenderer" + System.identityHashCode(this@RoxWatermarkOperation)) {
    override fun run() {
      val imageSource = watermarkSettings.imageSource ?: return
      val size = sourceSize

      // Uses the cached size if present; otherwise it reads the image source's size once and
      // caches it.
      val aspectRatio = size?.aspectRatio ?: imageSource.size.let {
        sourceSize = it
        it.aspectRatio
      }

      // Example: crop 2000x1000 and relativeSize 0.2 give rW = rH = 200; an aspect ratio of 2
      // makes rH 100, while 0.5 makes rW 100.
      var rW = watermarkSettings.relativeSize * min(lastWidth, lastHeight)
      var rH = rW

      if (aspectRatio > 1) rH /= aspectRatio else rW *= aspectRatio

      val bitmap = imageSource.getBitmap(rW.roundToInt(), rH.roundToInt(), true)

      if (bitmap != null) {
        // On the GL thread the bitmap is uploaded at once; from a background thread the upload is
        // deferred with setBitmapLater.
        if (Thread.currentThread() is GlThread) {
          // We can upload the bitmap directly in same thread
          watermarkTexture.setBitmap(bitmap)
        } else {
          watermarkTexture.setBitmapLater(bitmap)
        }
        watermarkReady = true
        flagAsDirty()
      }
      // Cleared even when no bitmap was produced, so a later request can retry while
      // watermarkReady stays false.
      renderingInProgress = false
    }
  }
}
