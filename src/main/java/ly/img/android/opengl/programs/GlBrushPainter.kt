package ly.img.android.opengl.programs

/** Paints a round brush tip over the target: full colour up to the hardness, fading out to its edge. */
class GlBrushPainter : GlProgram(fragmentShader = SHADER) {
    fun setHardness(hardness: Float) = setFloat("u_hardness", hardness)

    fun setColor(red: Float, green: Float, blue: Float, alpha: Float) = setFloat("u_color", red, green, blue, alpha)

    private companion object {
        const val SHADER = """
uniform float u_hardness;
uniform vec4 u_color;
void main() {
    float fromCentre = 2.0 * distance(v_texCoord, vec2(0.5));
    float alpha = clamp((1.0 - fromCentre) / max(1.0 - u_hardness, 0.001), 0.0, 1.0);
    gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a) * alpha;
}
"""
    }
}
