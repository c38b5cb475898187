package ly.img.android

/**
 * The editor's features that a licence grants one by one. [Product.isLicensed] answers for each.
 */
enum class Event {
    ADJUSTMENTS,
    AUDIO,
    BRUSH,
    COMPOSITION,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    TEXT_DESIGN,
    TRANSFORM,
    TRIM
}
