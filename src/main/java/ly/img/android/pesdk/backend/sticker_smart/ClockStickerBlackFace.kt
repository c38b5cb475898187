package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Black hands and rim over a transparent face.
 */
class ClockStickerBlackFace(context: Context) : ClockSticker(context, Color.BLACK, Color.TRANSPARENT, Color.BLACK)
