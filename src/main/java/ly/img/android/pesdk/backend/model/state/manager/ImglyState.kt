package ly.img.android.pesdk.backend.model.state.manager

/**
 * Base class for ImgLy states.
 */
open class ImglyState : SettingsBase<Enum<*>>()
