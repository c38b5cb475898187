/*
 * Draws a weather sticker: an icon from a drawable resource plus a short temperature text,
 * optionally on a rounded box. The constructor fixes paints and padding from the box color. The
 * text and its measured bounds are built lazily, so the first call to draw, or to calculateSize in
 * the Left layout, runs generateText, which reads the weather provider from SmartStickerConfig.
 * IconAlignment picks one of two fixed layouts: text below the icon or to its right. Subclasses
 * only pass colors, icon and alignment, or override generateText.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.Keep
import app.videoclip.ImageSize
import geometry.FloatRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import resources.Strings
import textdrawable.TextDrawable
import textdrawable.WeatherProvider
import kotlin.math.roundToInt

open class SmartWeatherSticker(
  context: Context,
  textColor: Int,
  val icon: Int,
  boxColor: Int = 0x00000000,
  val iconAlignment: IconAlignment
) : TextDrawable(context) {

  /**
   * Looked up through the inherited stateHandler, and only when generateText first runs.
   */
  private val config by lazy { stateHandler.getStateByClass(SmartStickerConfig::class.java) }

  val imageSource: ImageSource = ImageSource.create(icon).also {
    it.context = context
  }
  val drawableFont = getDrawableFont(FontFamily.OpenSans)
  /**
   * A boxColor of exactly 0 means no box: padding 0 and a null boxPaint. Any other value adds 150
   * on each side, e.g. a Top sticker grows from 1024x1047 to 1324x1347.
   */
  val padding = if (boxColor == 0) 0f else 150f
  val boxPaint = if (boxColor != 0) Paint().apply {
    isAntiAlias = true
    color = boxColor
  } else null

  val textPaint = TextPaint().apply {
    typeface = drawableFont.typeface
    isAntiAlias = true
    isFilterBitmap = true
    textAlign = Paint.Align.LEFT
    textSize = fontSize
    color = textColor
  }
  /**
   * Built once per instance, so later weather changes are not picked up.
   */
  val text by lazy { generateText() }
  val textBounds by lazy { drawableFont.measureText(text, fontSize) }

  override fun calculateSize(): ImageSize {
    return when (iconAlignment) {
      IconAlignment.Top -> ImageSize(
        (1024f + padding * 2).roundToInt(),
        (1047f + padding * 2).roundToInt()
      )
      // Icon width, a 45 gap and the text width side by side; the height follows the icon alone.
      IconAlignment.Left -> imageSource.size.let { size ->
        ImageSize(
          (size.width + 45 + textBounds.width + padding * 2).roundToInt(),
          (size.height + padding * 2).roundToInt()
        )
      }
    }
  }

  /**
   * Box first, then icon and text over it; inside the icon block size means the icon's size, so
   * the sticker's size is read as this.size.
   */
  override fun draw(canvas: Canvas) {
    if (boxPaint != null) {
      val r = FloatRect.obtainXYWH(0, 0, size.width, size.height)
      canvas.drawRoundRect(
        r,
        CORNER_RADIUS, CORNER_RADIUS,
        boxPaint
      )
      // Every rect obtained here is recycled right after its draw call.
      r.recycle()
    }

    imageSource.let { imageSource ->
      val size = imageSource.size
      // Without a decoded bitmap neither icon nor text is drawn, only the box.
      imageSource.bitmap?.let { bitmap ->
        /** Draw icon */
        when (iconAlignment) {
          // Icon at its own pixel size, inset by padding from the top-left; text centered
          // horizontally, its bounds' bottom resting padding above the lower edge.
          IconAlignment.Top -> {
            val r = FloatRect.obtainLTRB(
              padding, padding,
              size.width + padding,
              size.height + padding
            )
            val paint = Paint().apply { isAntiAlias = true }
            canvas.drawBitmap(
              bitmap,
              null,
              r,
              paint
            )
            r.recycle()

            /** Draw text */
            canvas.drawText(
              text,
              this.size.width / 2f - textBounds.centerX(),
              this.size.height - textBounds.getBottom() - padding,
              textPaint
            )
          }
          // Same icon placement; text is right-aligned to end padding from the right edge,
          // baseline at 115 minus the text height, plus padding.
          IconAlignment.Left -> {
            val r = FloatRect.obtainLTRB(
              padding, padding,
              size.width + padding,
              size.height + padding
            )
            val paint = Paint().apply { isAntiAlias = true }
            canvas.drawBitmap(
              bitmap,
              null,
              r,
              paint
            )
            r.recycle()

            /** Draw text */
            canvas.drawText(
              text,
              this.size.width - textBounds.getRight() - padding,
              115 - textBounds.height + padding,
              textPaint
            )
          }
        }
      }
    }
  }

  open fun generateText(): String {
    // Without a provider the text is the literal Error, which then also sets the measured width.
    val weather = config.weatherProvider ?: return "Error"
    // The temperature is read, but only the unit is shown.
    weather.getInfo()
    // Two dashes plus the unit, e.g. Celsius gives ––°C.
    return "––" + when (weather.getTemperatureUnit()) {
      WeatherProvider.TemperatureUnit.Fahrenheit -> "°F"
      WeatherProvider.TemperatureUnit.Celsius -> "°C"
      WeatherProvider.TemperatureUnit.Kelvin -> "°K"
    }
  }

  enum class IconAlignment {
    Top, Left
  }

  companion object {
    const val CORNER_RADIUS = 210f

    @Keep
    @JvmField
    val PROVIDER_NAME = "WeatherProvider"

    /**
     * Used both for textPaint and for measuring textBounds, so drawn and measured text agree.
     */
    const val fontSize = 320f

    /**
     * Returns the localized default text, or "Wait..." when no context is given.
     */
    @JvmField
    @Deprecated("")
    var defaultText: (Context?) -> String = { context ->
      context?.getString(Strings.weatherPlaceholder) ?: "Wait..."
    }
  }
}
