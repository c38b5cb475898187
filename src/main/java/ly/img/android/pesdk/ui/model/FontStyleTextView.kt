/*
 * Paints its text as a filled glyph outline centered in the view, and never calls the base
 * TextView drawing. The init block picks the layer type by API level. Each draw rebuilds the path
 * from the current text, typeface and state color, and reuses the paint, path and bounds fields.
 */
package ly.img.android.pesdk.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import geometry.FloatRect

open class FontStyleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    val drawBounds: FloatRect = FloatRect.obtain()
    val drawPaint = TextPaint().apply {
        style = Paint.Style.FILL
    }
    val drawPath = Path()

    init {
        includeFontPadding = false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        } else {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
    }

    /**
     * Being final, no subclass override can run when the init block calls this before the subclass
     * is set up.
     */
    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        // The text is drawn as a path at ten times its size, then scaled down and centered in the view.
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface
        drawPaint.textSize = textSize * 10
        val textString = text.toString()
        drawPaint.getTextPath(textString, 0, textString.length, 0f, 0f, drawPath)

        drawPath.computeBounds(drawBounds, false)

        canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
        // The shift centers the path before the 0.1 scale. With width 100, bounds left 5 and
        // bounds width 400, the shift is -155, which moves the path center from 205 to 50; the
        // scale about 50 keeps it there.
        canvas.translate(
            -drawBounds.getLeft() + (width - drawBounds.width) / 2f,
            -drawBounds.getTop() + (height - drawBounds.height) / 2f
        )
        canvas.drawPath(drawPath, drawPaint)
    }
}
