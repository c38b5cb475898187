package ly.img.android.opengl.programs

/**
 * Keeps a band sharp: the points up to [setUniformAreaRadius] from the line through the start and
 * end positions; the blur grows over [setUniformGradientLength] on both sides of it.
 */
class GlProgramMirroredBlur : GlProgramBlur(
    """
uniform vec2 u_startPosition;
uniform vec2 u_endPosition;
uniform float u_areaRadius;
uniform float u_gradientLength;
float strength(vec2 position) {
    vec2 direction = normalize(u_endPosition - u_startPosition);
    float distanceToLine = abs(dot(position - u_startPosition, vec2(-direction.y, direction.x)));
    return clamp((distanceToLine - u_areaRadius) / max(u_gradientLength, 0.001), 0.0, 1.0);
}
"""
) {
    fun setUniformStartPosition(x: Float, y: Float) = setFloat("u_startPosition", x, y)

    fun setUniformEndPosition(x: Float, y: Float) = setFloat("u_endPosition", x, y)

    fun setUniformAreaRadius(radius: Float) = setFloat("u_areaRadius", radius)

    fun setUniformGradientLength(length: Float) = setFloat("u_gradientLength", length)
}
