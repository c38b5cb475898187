package ly.img.android.pesdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

/** A picture of the round crop mask in a crop list row: a circle. */
class CropMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CropAspectView(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        canvas.drawOval(aspectRect(), paint)
    }
}
