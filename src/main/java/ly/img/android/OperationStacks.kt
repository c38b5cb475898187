package ly.img.android

/**
 * The render operations of the editor, in the one order in which they make a chain: each pulls
 * its source from the one before it, so it comes after every operation whose output it reads.
 * - The load operation reads the photo: it has no source and heads the chain.
 * - Background removal hands on the whole photo or the segmentation module's answer for it, so it
 *   comes before every operation that works on the photo's pixels.
 * - Filter, adjustments, clarity and sharpness work on the image's pixels, in image coordinates:
 *   first the colour of each pixel (the filter's look, then the adjustments on it), then the
 *   contrast of its neighbourhood, which reads the colours that those wrote.
 * - The focus blur reads the finished image's neighbourhood at several mip levels, so it comes
 *   last in image coordinates; the overlay is laid over the finished image, covering it whole.
 * - Layer combining maps the requested area back into the image with the transformation: it turns
 *   the image into the output (rotated, flipped, cropped) and draws the layers over it.
 * - The crop mask and the watermark work on the output: the mask cuts the crop's shape out of it,
 *   the watermark is drawn over the whole output, mask included.
 * - The save operation asks for the stage (or, in an export, the tiles of the output) and writes
 *   the result: it ends the chain.
 * An operation that the app does not hold is left out; the others keep their order.
 */
object OperationStacks {
    @JvmField
    val exportStack = arrayOf(
        "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemovalOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxOverlayOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation"
    )
}
