/*
 * Serves as the base for text drawn onto a canvas. FontFamily maps each font choice to an asset
 * id, and getDrawableFont looks that id up as a FontAsset and wraps its typeface for drawing.
 */
package textdrawable

import android.content.Context
import app.model.FontAsset
import assetlookup.requireAssetById
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable

abstract class TextDrawable(context: Context?) : CanvasDecoderDrawable(context) {

  enum class FontFamily(val assetId: String) {
    OpenSans("imgly_font_open_sans_bold"),
    NunitoBold("imgly_font_nunito_bold")
  }

  fun getDrawableFont(font: FontFamily) = AndroidDrawableFont(assets.requireAssetById(FontAsset::class, font.assetId).typeface)
}
