/*
 * Each setter writes a uniform of the program in use, so call them after use(), and again after a
 * relink, which starts the uniforms at zero. The shader unpremultiplies, then applies these steps
 * in order and premultiplies again.
 */
package ly.img.android.opengl.programs

import android.graphics.ColorMatrix

/**
 * The tone adjustments: a colour matrix (exposure, saturation, contrast, brightness), then black
 * and white points, shadows and highlights, colour temperature and gamma. Each value is neutral at
 * 0, gamma at 1.
 */
class GlProgramAdjust : GlProgram(fragmentShader = SHADER) {
    /**
     * Blacks 1 and whites 0 give black -0.25 and white 1, so a value of 0 becomes 0.25 / 1.25 =
     * 0.2.
     */
    fun setBlacks(blacks: Float) = setFloat("u_blacks", blacks)

    fun setWhites(whites: Float) = setFloat("u_whites", whites)

    fun setTemperature(temperature: Float) = setFloat("u_temperature", temperature)

    /**
     * Gamma 2 raises 0.25 to 0.5; gamma values under 0.01 count as 0.01.
     */
    fun setGamma(gamma: Float) = setFloat("u_gamma", gamma)

    /**
     * Shadows add 0.5 times their value at luma 0, fading by (1 - luma) squared; highlights grow
     * with luma squared.
     */
    fun setShadows(shadows: Float) = setFloat("u_shadows", shadows)

    fun setHighlights(highlights: Float) = setFloat("u_highlights", highlights)

    fun setColorMatrix(matrix: ColorMatrix) = setColorMatrix("u_colorMatrix", matrix)

    private companion object {
        const val SHADER = """
uniform mat4 u_colorMatrix;
uniform vec4 u_colorMatrixOffset;
uniform float u_blacks;
uniform float u_whites;
uniform float u_temperature;
uniform float u_gamma;
uniform float u_shadows;
uniform float u_highlights;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord));
    if (color.a > 0.0) color.rgb /= color.a;
    color = clamp(u_colorMatrix * color + u_colorMatrixOffset, 0.0, 1.0);
    // blacks 1 lifts the black point by a quarter, whites 1 lowers the white point by a quarter
    float black = -0.25 * u_blacks;
    float white = 1.0 - 0.25 * u_whites;
    vec3 rgb = clamp((color.rgb - black) / (white - black), 0.0, 1.0);
    float luma = dot(rgb, LUMA);
    rgb += 0.5 * (u_shadows * (1.0 - luma) * (1.0 - luma) + u_highlights * luma * luma);
    rgb += vec3(0.1, 0.0, -0.1) * u_temperature;
    rgb = pow(clamp(rgb, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.01)));
    gl_FragColor = vec4(rgb * color.a, color.a);
}
"""
    }
}
