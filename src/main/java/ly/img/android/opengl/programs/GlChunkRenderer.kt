package ly.img.android.opengl.programs

/** Draws a brush stroke's buffer in one colour (premultiplied), by the buffer's alpha. */
class GlChunkRenderer : GlProgram(fragmentShader = SHADER) {
    fun setColor(red: Float, green: Float, blue: Float, alpha: Float) = setFloat("u_color", red, green, blue, alpha)

    private companion object {
        const val SHADER = """
uniform vec4 u_color;
void main() {
    gl_FragColor = u_color * texture2D(u_image, IMAGE_COORD(v_texCoord)).a;
}
"""
    }
}
