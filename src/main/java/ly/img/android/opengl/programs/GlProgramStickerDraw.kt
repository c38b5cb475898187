package ly.img.android.opengl.programs

/**
 * Draws a sticker's texture with an opacity. Outside the crop rectangle ([setCropRect]: centre and
 * size as parts of the target, y down) the sticker takes the colour that the editor clears there
 * ([setColor]), so that it only shows on the image.
 */
class GlProgramStickerDraw : GlProgram(VERTEX, FRAGMENT) {
    fun setOpacity(opacity: Float) = setFloat("u_opacity", opacity)

    /** The clear colour, red, green, blue and alpha in 0..1. */
    fun setColor(color: FloatArray) = setFloat("u_color", color[0], color[1], color[2], color[3])

    /** The target's width over its height. */
    fun setAspectRatio(aspectRatio: Float) = setFloat("u_aspectRatio", aspectRatio)

    fun setCropRect(centerX: Float, centerY: Float, width: Float, height: Float) = setFloat("u_cropRect", centerX, centerY, width, height)

    private companion object {
        const val VERTEX = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
varying vec2 v_position;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
    v_position = vec2(a_position.x * 0.5 + 0.5, 0.5 - a_position.y * 0.5);
}
"""
        const val FRAGMENT = """
varying vec2 v_position;
uniform float u_opacity;
uniform vec4 u_color;
uniform float u_aspectRatio;
uniform vec4 u_cropRect;
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord)) * u_opacity;
    vec2 outside = abs(v_position - u_cropRect.xy) - 0.5 * u_cropRect.zw;
    // one thousandth of the target's height soft, alike on both axes
    float cleared = smoothstep(0.0, 0.001, max(outside.x * u_aspectRatio, outside.y));
    gl_FragColor = mix(color, vec4(u_color.rgb * u_color.a, u_color.a) * color.a, cleared);
}
"""
    }
}
