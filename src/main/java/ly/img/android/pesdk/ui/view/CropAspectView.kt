package ly.img.android.pesdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import crop.R

/** A picture of a crop aspect in a crop list row: the outline of a rect of that width over height, centred. */
open class CropAspectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var aspect = 1f
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = context.getColor(R.color.imgly_text)
    }

    fun setAspect(aspect: Float) {
        this.aspect = aspect
        invalidate()
    }

    /** The largest rect of the aspect inside the view, less half the stroke. */
    protected fun aspectRect(): RectF {
        val inset = paint.strokeWidth / 2
        val width = minOf(width - 2 * inset, (height - 2 * inset) * aspect)
        val height = width / aspect
        return RectF(0f, 0f, width, height).apply { offset((this@CropAspectView.width - width) / 2, (this@CropAspectView.height - height) / 2) }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(aspectRect(), paint)
    }
}
