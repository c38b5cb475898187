package ly.img.android.opengl.programs

import android.graphics.ColorMatrix

/**
 * Clarity: raises the local contrast of the mid-tones by the difference of each pixel to its wide
 * surround, by [amount], then applies a colour matrix.
 */
class GlProgramClarity : GlProgram(fragmentShader = SHADER) {
    var amount by floatUniform("u_amount", 0f)

    /** The size of one pixel in texture coordinates. */
    fun setTexelSize(x: Float, y: Float) = setFloat("u_texelSize", x, y)

    fun setColorMatrix(matrix: ColorMatrix) = setColorMatrix("u_colorMatrix", matrix)

    private companion object {
        const val SHADER = """
uniform vec2 u_texelSize;
uniform float u_amount;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorMatrixOffset;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord));
    vec4 surround = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            surround += texture2D(u_image, IMAGE_COORD(v_texCoord + vec2(float(x), float(y)) * 4.0 * u_texelSize));
        }
    }
    surround /= 25.0;
    if (color.a > 0.0) {
        color.rgb /= color.a;
        surround.rgb /= max(surround.a, 0.001);
    }
    float midtones = 1.0 - abs(2.0 * dot(color.rgb, LUMA) - 1.0);
    color.rgb = clamp(color.rgb + (color.rgb - surround.rgb) * 2.0 * u_amount * midtones, 0.0, 1.0);
    color = clamp(u_colorMatrix * color + u_colorMatrixOffset, 0.0, 1.0);
    gl_FragColor = vec4(color.rgb * color.a, color.a);
}
"""
    }
}
