package ly.img.android.opengl.programs

/** Sharp at the start position, blurring fully towards the end position and beyond. */
class GlProgramLinearBlur : GlProgramBlur(
    """
uniform vec2 u_startPosition;
uniform vec2 u_endPosition;
float strength(vec2 position) {
    vec2 gradient = u_endPosition - u_startPosition;
    return clamp(dot(position - u_startPosition, gradient) / max(dot(gradient, gradient), 0.001), 0.0, 1.0);
}
"""
) {
    fun setUniformStartPosition(x: Float, y: Float) = setFloat("u_startPosition", x, y)

    fun setUniformEndPosition(x: Float, y: Float) = setFloat("u_endPosition", x, y)
}
