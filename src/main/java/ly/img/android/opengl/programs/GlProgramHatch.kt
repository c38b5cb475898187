package ly.img.android.opengl.programs

/**
 * Cross-hatching: ink lines on white, [setLineWidth] pixels apart, in more directions the darker
 * the image is. [setWidth] and [setHeight] give the target's size in pixels.
 */
class GlProgramHatch : GlProgram(fragmentShader = SHADER) {
    fun setLineWidth(lineWidth: Float) = setFloat("u_lineWidth", lineWidth)

    fun setWidth(width: Int) = setFloat("u_width", width.toFloat())

    fun setHeight(height: Int) = setFloat("u_height", height.toFloat())

    private companion object {
        const val SHADER = """
uniform float u_lineWidth;
uniform float u_width;
uniform float u_height;
float line(float coordinate) {
    return step(mod(coordinate, u_lineWidth), u_lineWidth * 0.2);
}
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord));
    float luma = color.a > 0.0 ? dot(color.rgb / color.a, vec3(0.299, 0.587, 0.114)) : 1.0;
    vec2 pixel = v_texCoord * vec2(u_width, u_height);
    float ink = 0.0;
    if (luma < 0.8) ink = max(ink, line(pixel.x + pixel.y));
    if (luma < 0.6) ink = max(ink, line(pixel.x - pixel.y));
    if (luma < 0.4) ink = max(ink, line(pixel.x + pixel.y - u_lineWidth * 0.5));
    if (luma < 0.2) ink = max(ink, line(pixel.x - pixel.y - u_lineWidth * 0.5));
    gl_FragColor = vec4(vec3(1.0 - ink) * color.a, color.a);
}
"""
    }
}
