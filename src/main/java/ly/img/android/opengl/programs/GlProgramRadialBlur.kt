package ly.img.android.opengl.programs

/**
 * Keeps a circle ([setUniformCenter], [setUniformAreaRadius]) sharp; the blur grows over
 * [setUniformGradientLength] outside it.
 */
class GlProgramRadialBlur : GlProgramBlur(
    """
uniform vec2 u_center;
uniform float u_areaRadius;
uniform float u_gradientLength;
float strength(vec2 position) {
    return clamp((distance(position, u_center) - u_areaRadius) / max(u_gradientLength, 0.001), 0.0, 1.0);
}
"""
) {
    fun setUniformCenter(x: Float, y: Float) = setFloat("u_center", x, y)

    fun setUniformAreaRadius(radius: Float) = setFloat("u_areaRadius", radius)

    fun setUniformGradientLength(length: Float) = setFloat("u_gradientLength", length)
}
