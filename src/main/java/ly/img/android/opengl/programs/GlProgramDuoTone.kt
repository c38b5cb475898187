/*
 * The colour setters split an Android colour int into red, green and blue in 0..1, drop its alpha
 * and write a uniform of the program in use, so set them after use().
 */
package ly.img.android.opengl.programs

import android.graphics.Color

/**
 * Duotone: the image's lightness drawn from the [primaryValue] colour (dark) to the
 * [secondaryValue] colour (light), mixed with the image by [intensity].
 */
class GlProgramDuoTone : GlProgram(fragmentShader = SHADER) {
    var primaryValue = Color.BLACK
        set(value) {
            field = value
            // Grey 128 gives 128 / 255, about 0.502, per channel.
            setFloat("u_primary", Color.red(value) / 255f, Color.green(value) / 255f, Color.blue(value) / 255f)
        }
    var secondaryValue = Color.WHITE
        set(value) {
            field = value
            setFloat("u_secondary", Color.red(value) / 255f, Color.green(value) / 255f, Color.blue(value) / 255f)
        }
    /**
     * With black and white, luma 0.3 gives grey 0.3; intensity 0.5 mixes halfway back to the
     * pixel's colour.
     */
    var intensity by floatUniform("u_intensity", 1f)

    private companion object {
        const val SHADER = """
uniform vec3 u_primary;
uniform vec3 u_secondary;
uniform float u_intensity;
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord));
    if (color.a > 0.0) color.rgb /= color.a;
    vec3 duoTone = mix(u_primary, u_secondary, dot(color.rgb, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(mix(color.rgb, duoTone, u_intensity) * color.a, color.a);
}
"""
    }
}
