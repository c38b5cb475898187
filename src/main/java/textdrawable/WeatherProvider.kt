package textdrawable

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The weather that the weather stickers show, handed in by the app through SmartStickerConfig.weatherProvider. */
abstract class WeatherProvider {

  /**
   * Nullable, and passing null clears it.
   */
  private var stateManager: StateHandler? = null

  fun setStateManager(stateManager: StateHandler?) {
    this.stateManager = stateManager
  }

  /**
   * May return null when no info is available.
   */
  abstract fun getInfo(): Placeholder?
  abstract fun getTemperatureUnit(): TemperatureUnit
  abstract fun dispose()
  abstract fun refresh()

  class Placeholder(
  )

  enum class TemperatureUnit {
    Fahrenheit,
    Celsius,
    Kelvin
  }

  companion object
}
