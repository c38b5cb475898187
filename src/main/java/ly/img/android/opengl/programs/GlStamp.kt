package ly.img.android.opengl.programs

/**
 * Stamps its texture (a brush tip) as point sprites of [setSize] pixels at points in 0..1 of the
 * target (y up), with an opacity.
 */
class GlStamp : GlProgram(VERTEX, FRAGMENT) {
    fun setOpacity(opacity: Float) = setFloat("u_opacity", opacity)

    fun setSize(size: Float) = setFloat("u_size", size)

    private companion object {
        const val VERTEX = """
attribute vec4 a_position;
uniform float u_size;
void main() {
    gl_Position = vec4(a_position.xy * 2.0 - 1.0, 0.0, 1.0);
    gl_PointSize = u_size;
}
"""
        const val FRAGMENT = """
uniform float u_opacity;
void main() {
    gl_FragColor = texture2D(u_image, IMAGE_COORD(gl_PointCoord)) * u_opacity;
}
"""
    }
}
