package strings

import resources.R

/** The messages that the editor's layers show as toasts. */
object ToastStrings {
    /** A brush stroke that starts outside the image. */
    const val OUT_OF_STAGE = R.string.pesdk_brush_toast_out_of_stage
}
