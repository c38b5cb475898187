/*
 * Registers the built-in smart stickers with the asset configuration as soon as a registrar is
 * constructed. The constructor looks up AssetConfig from the given state holder and hands it six
 * sticker groups in one addConfigs call: weekday, date, time, time clock, cloud weather and
 * thermostat weather. Each sticker pairs a string id with an ImageSource made from a sticker class
 * instead of a drawable resource id. The registrar keeps no reference to the state holder or the
 * config afterwards.
 */
package ly.img.android.pesdk.backend.sticker_smart

import app.model.Sticker
import app.model.StickerGroup
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsStateHolder

/**
 * Has no members, so its only effect is the registration in init; each new instance repeats that
 * registration against whatever AssetConfig the holder returns.
 */
class SmartStickerRegistrar(stateHandler: SettingsStateHolder) {
  /**
   * Ids follow the group id plus an index that matches the class name's digit, e.g.
   * imgly_smart_sticker_time_7 maps to SmartTimeSticker7, so a new variant needs both a class and
   * a line here. Group sizes are 7 weekday, 7 date, 8 time, 4 clock, 3 cloud and 3 thermostat, 32
   * stickers in all.
   */
  init {
    // let only names the looked-up AssetConfig; every group goes into this single addConfigs call,
    // in the order listed.
    stateHandler.getStateByClass(AssetConfig::class.java).let { config ->
      config.addConfigs(
        StickerGroup(
          "imgly_smart_sticker_weekday",
          arrayListOf(
            Sticker("imgly_smart_sticker_weekday_0", ImageSource.create(SmartWeekdaySticker0::class.java)),
            Sticker("imgly_smart_sticker_weekday_1", ImageSource.create(SmartWeekdaySticker1::class.java)),
            Sticker("imgly_smart_sticker_weekday_2", ImageSource.create(SmartWeekdaySticker2::class.java)),
            Sticker("imgly_smart_sticker_weekday_3", ImageSource.create(SmartWeekdaySticker3::class.java)),
            Sticker("imgly_smart_sticker_weekday_4", ImageSource.create(SmartWeekdaySticker4::class.java)),
            Sticker("imgly_smart_sticker_weekday_5", ImageSource.create(SmartWeekdaySticker5::class.java)),
            Sticker("imgly_smart_sticker_weekday_6", ImageSource.create(SmartWeekdaySticker6::class.java))
          )
        ),
        StickerGroup(
          "imgly_smart_sticker_date",
          arrayListOf(
            Sticker("imgly_smart_sticker_date_0", ImageSource.create(SmartDateSticker0::class.java)),
            Sticker("imgly_smart_sticker_date_1", ImageSource.create(SmartDateSticker1::class.java)),
            Sticker("imgly_smart_sticker_date_2", ImageSource.create(SmartDateSticker2::class.java)),
            Sticker("imgly_smart_sticker_date_3", ImageSource.create(SmartDateSticker3::class.java)),
            Sticker("imgly_smart_sticker_date_4", ImageSource.create(SmartDateSticker4::class.java)),
            Sticker("imgly_smart_sticker_date_5", ImageSource.create(SmartDateSticker5::class.java)),
            Sticker("imgly_smart_sticker_date_6", ImageSource.create(SmartDateSticker6::class.java))
          )
        ),
        StickerGroup(
          "imgly_smart_sticker_time",
          arrayListOf(
            Sticker("imgly_smart_sticker_time_0", ImageSource.create(SmartTimeSticker0::class.java)),
            Sticker("imgly_smart_sticker_time_1", ImageSource.create(SmartTimeSticker1::class.java)),
            Sticker("imgly_smart_sticker_time_2", ImageSource.create(SmartTimeSticker2::class.java)),
            Sticker("imgly_smart_sticker_time_3", ImageSource.create(SmartTimeSticker3::class.java)),
            Sticker("imgly_smart_sticker_time_4", ImageSource.create(SmartTimeSticker4::class.java)),
            Sticker("imgly_smart_sticker_time_5", ImageSource.create(SmartTimeSticker5::class.java)),
            Sticker("imgly_smart_sticker_time_6", ImageSource.create(SmartTimeSticker6::class.java)),
            Sticker("imgly_smart_sticker_time_7", ImageSource.create(SmartTimeSticker7::class.java))
          )
        ),
        StickerGroup(
          "imgly_smart_sticker_time_clock",
          arrayListOf(
            Sticker("imgly_smart_sticker_time_clock_0", ImageSource.create(SmartTimeClockSticker0::class.java)),
            Sticker("imgly_smart_sticker_time_clock_1", ImageSource.create(SmartTimeClockSticker1::class.java)),
            Sticker("imgly_smart_sticker_time_clock_2", ImageSource.create(SmartTimeClockSticker2::class.java)),
            Sticker("imgly_smart_sticker_time_clock_3", ImageSource.create(SmartTimeClockSticker3::class.java))
          )
        ),
        StickerGroup(
          "imgly_smart_sticker_weather_cloud",
          arrayListOf(
            Sticker("imgly_smart_sticker_weather_cloud_0", ImageSource.create(SmartWeatherCloudSticker0::class.java)),
            Sticker("imgly_smart_sticker_weather_cloud_1", ImageSource.create(SmartWeatherCloudSticker1::class.java)),
            Sticker("imgly_smart_sticker_weather_cloud_2", ImageSource.create(SmartWeatherCloudSticker2::class.java))
          )
        ),
        StickerGroup(
          "imgly_smart_sticker_weather_thermostat",
          arrayListOf(
            Sticker("imgly_smart_sticker_weather_thermostat_0", ImageSource.create(SmartWeatherThermostatSticker0::class.java)),
            Sticker("imgly_smart_sticker_weather_thermostat_1", ImageSource.create(SmartWeatherThermostatSticker1::class.java)),
            Sticker("imgly_smart_sticker_weather_thermostat_2", ImageSource.create(SmartWeatherThermostatSticker2::class.java))
          )
        )
      )
    }
  }
}
