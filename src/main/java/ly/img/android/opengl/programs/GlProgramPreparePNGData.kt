package ly.img.android.opengl.programs

/**
 * Turns an image into the bytes of Bitmap colours: upside down (so that GL's first row read back is
 * the image's top row), without premultiplied alpha, and blue, green, red, alpha, which read as
 * little-endian ints are ARGB.
 */
class GlProgramPreparePNGData : GlProgram(fragmentShader = SHADER) {
    private companion object {
        const val SHADER = """
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(vec2(v_texCoord.x, 1.0 - v_texCoord.y)));
    if (color.a > 0.0) color.rgb /= color.a;
    gl_FragColor = color.bgra;
}
"""
    }
}
