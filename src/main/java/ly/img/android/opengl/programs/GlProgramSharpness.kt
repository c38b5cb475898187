package ly.img.android.opengl.programs

/** Sharpens by adding each pixel's difference to its four neighbours, times the sharpness. */
class GlProgramSharpness : GlProgram(fragmentShader = SHADER) {
    /** The size of one pixel in texture coordinates. */
    fun setTexelSize(x: Float, y: Float) = setFloat("u_texelSize", x, y)

    fun setSharpness(sharpness: Float) = setFloat("u_sharpness", sharpness)

    private companion object {
        const val SHADER = """
uniform vec2 u_texelSize;
uniform float u_sharpness;
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord));
    vec4 neighbours = texture2D(u_image, IMAGE_COORD(v_texCoord + vec2(u_texelSize.x, 0.0)))
        + texture2D(u_image, IMAGE_COORD(v_texCoord - vec2(u_texelSize.x, 0.0)))
        + texture2D(u_image, IMAGE_COORD(v_texCoord + vec2(0.0, u_texelSize.y)))
        + texture2D(u_image, IMAGE_COORD(v_texCoord - vec2(0.0, u_texelSize.y)));
    gl_FragColor = vec4(clamp(color.rgb + (4.0 * color.rgb - neighbours.rgb) * u_sharpness, 0.0, color.a), color.a);
}
"""
    }
}
