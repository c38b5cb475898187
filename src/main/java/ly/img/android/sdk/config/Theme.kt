package ly.img.android.sdk.config

/** A named theme of [Custom]; themes are not applied at runtime (see Configuration.theme). */
class Theme
