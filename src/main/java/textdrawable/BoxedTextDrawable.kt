/*
 * Renders a string supplied by a subclass as a drawable, optionally on a rounded colored box and
 * with an outline. All paints derive lazily from one base paint, and the fill, outline and box
 * colors decide which of them exist. calculateSize takes the text bounds and adds padding and
 * insets. draw then paints the box, an offset outline, the fill and a second outline. A
 * transparent text color turns the text into a cut-out of the box.
 */
package textdrawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextPaint
import app.videoclip.ImageSize
import geometry.FloatRect
import kotlin.math.roundToInt

abstract class BoxedTextDrawable constructor(
    context: Context,
    private val color: Int, font: TextDrawable.FontFamily = TextDrawable.FontFamily.OpenSans, outlineColor: Int = Color.TRANSPARENT, boxColor: Int = Color.TRANSPARENT
) :
    TextDrawable(context) {

  protected open val textSize = 200f
  protected open val padding = 70f
  private var leftInset = 0f
  private var rightInset = 0f
  private var topInset = 0f
  private var bottomInset = 0f
  protected open val cornerRadius = 50f
  protected val drawableFont = getDrawableFont(font)

  protected val boxPaint by lazy {
    if (boxColor != Color.TRANSPARENT) {
      Paint().apply {
        isAntiAlias = true
        this.color = boxColor
        style = Paint.Style.FILL
      }
    } else {
      null
    }
  }

  protected val basePaint by lazy {
    TextPaint().apply {
      isAntiAlias = true
      textAlign = Paint.Align.LEFT
      this.textSize = this@BoxedTextDrawable.textSize
      style = Paint.Style.FILL
      typeface = drawableFont.typeface
    }
  }

  protected val textPaint by lazy {
    val paint = TextPaint(basePaint)

    // A transparent text color means knock-out text. The glyphs are drawn in white, and when a box
    // exists, SRC_OUT clears the box wherever a glyph lands, which leaves holes in it.
    if (color == Color.TRANSPARENT) {
      paint.color = Color.WHITE

      if (boxPaint != null) {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
      }
    } else {
      paint.color = color
    }

    return@lazy paint
  }

  protected val outlinePaint by lazy {
    if (outlineColor != Color.TRANSPARENT) {
      TextPaint(basePaint).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        this.color = outlineColor
      }
    } else {
      null
    }
  }

  abstract fun generateText(): String

  /**
   * This is computed once on first use, so generateText runs a single time and later changes to
   * its inputs are not picked up.
   */
  protected val text by lazy {
    generateText()
  }

  protected val textBounds by lazy {
    drawableFont.getTextBounds(text, textSize)
  }

  override fun calculateSize(): ImageSize {
    // For example, bounds of 400x150 with padding 70 and zero insets give 400+140 = 540 by 150+140
    // = 290.
    val width = (textBounds.width() + 2 * padding + getLeftInset() + getRightInset()).roundToInt()
    val height = (textBounds.height() + 2 * padding + getTopInset() + getBottomInset()).roundToInt()

    return ImageSize(width, height)
  }

  override fun draw(canvas: Canvas) {
    canvas.save()

    val textPaint = this.textPaint
    val outlinePaint = this.outlinePaint

    // The separate layer confines SRC_OUT to the box drawn here, so the holes don't erase what the
    // target canvas already holds.
    if (color == Color.TRANSPARENT) {
      canvas.saveLayer(0f, 0f, size.width.toFloat(), size.height.toFloat(), Paint(),
          Canvas.ALL_SAVE_FLAG)
    }

    drawBox(canvas)

    // Translating by the negative bounds origin puts the glyphs' top-left at the padded corner,
    // because drawText positions text by its baseline and the bounds top sits above it.
    val canvasTransX = -textBounds.getLeft()
    val canvasTransY = -textBounds.getTop()
    canvas.translate(canvasTransX, canvasTransY)

    if (outlinePaint != null) {
      // This outline pass is shifted by 3.5 and 3 and lies under the fill. The unshifted pass
      // after the fill traces the glyph edges on top.
      canvas.drawText(text, getLeftInset() + padding + 3.5f, getTopInset() + padding + 3f, outlinePaint)
    }

    canvas.drawText(text, getLeftInset() + padding, getTopInset() + padding, textPaint)

    if (outlinePaint != null) {
      canvas.drawText(text, getLeftInset() + padding, getTopInset() + padding, outlinePaint)
    }

    if (color == Color.TRANSPARENT) {
      canvas.restore()
    }

    canvas.restore()
  }

  protected open fun drawBox(canvas: Canvas) {
    boxPaint?.let {
      val box = FloatRect.obtain(getTopInset(), getLeftInset(),
          size.width - getLeftInset() - getRightInset(), size.height - getTopInset() - getBottomInset())

      canvas.drawRoundRect(box, cornerRadius, cornerRadius, it)
      box.recycle()
    }
  }

  protected open fun getLeftInset(): Float = leftInset

  protected open fun getTopInset(): Float = topInset

  protected open fun getRightInset(): Float = rightInset

  protected open fun getBottomInset(): Float = bottomInset

  companion object
}
