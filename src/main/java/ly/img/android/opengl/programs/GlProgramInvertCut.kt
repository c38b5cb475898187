package ly.img.android.opengl.programs

/** Fills its shape with a colour, leaving out the part whose texture coordinates lie within 0..1. */
class GlProgramInvertCut : GlProgram(fragmentShader = SHADER) {
    fun setColor(red: Float, green: Float, blue: Float, alpha: Float) = setFloat("u_color", red, green, blue, alpha)

    private companion object {
        const val SHADER = """
uniform vec4 u_color;
void main() {
    vec2 inside = step(0.0, v_texCoord) * step(v_texCoord, vec2(1.0));
    gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a) * (1.0 - inside.x * inside.y);
}
"""
    }
}
