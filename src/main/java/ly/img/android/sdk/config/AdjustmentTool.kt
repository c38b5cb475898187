/*
 * Lists the adjustment tools a configuration can name and maps each one to and from a lowercase
 * string key. `toValue` and `forValue` are inverses for all twelve constants. `forValue` compares
 * exactly and is case-sensitive, so "Blacks" is rejected.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class AdjustmentTool {
    BLACKS ,
    BRIGHTNESS ,
    CLARITY ,
    CONTRAST ,
    EXPOSURE ,
    GAMMA ,
    HIGHLIGHTS ,
    SATURATION ,
    SHADOWS ,
    SHARPNESS ,
    TEMPERATURE ,
    WHITES ;

    /**
     * Every constant has a branch, so the result is never null despite the nullable return type.
     */
    fun toValue(): String? {
        return when (this) {
            BLACKS -> "blacks"
            BRIGHTNESS -> "brightness"
            CLARITY -> "clarity"
            CONTRAST -> "contrast"
            EXPOSURE -> "exposure"
            GAMMA -> "gamma"
            HIGHLIGHTS -> "highlights"
            SATURATION -> "saturation"
            SHADOWS -> "shadows"
            SHARPNESS -> "sharpness"
            TEMPERATURE -> "temperature"
            WHITES -> "whites"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): AdjustmentTool {
            if (value == "blacks") return BLACKS
            if (value == "brightness") return BRIGHTNESS
            if (value == "clarity") return CLARITY
            if (value == "contrast") return CONTRAST
            if (value == "exposure") return EXPOSURE
            if (value == "gamma") return GAMMA
            if (value == "highlights") return HIGHLIGHTS
            if (value == "saturation") return SATURATION
            if (value == "shadows") return SHADOWS
            if (value == "sharpness") return SHARPNESS
            if (value == "temperature") return TEMPERATURE
            if (value == "whites") return WHITES
            // Any value that matches none of the keys above ends here, so callers must handle
            // `IOException`.
            throw IOException("Cannot deserialize AdjustmentTool")
        }
    }
}
