package ly.img.android.opengl.programs

import ly.img.android.opengl.textures.GlImageTexture

/**
 * A colour lookup (3D LUT) filter. The LUT image, [textureSize] pixels square, holds [rows] x
 * [columns] tiles from the top left; tile n is the colours at blue n / (tiles - 1), with red
 * growing to the right and green downwards. Blue is blended between the two nearest tiles; the
 * result is mixed with the image by [intensity].
 */
class GlProgram3DLut : GlProgram(fragmentShader = SHADER) {
    var rows by floatUniform("u_rows", 0)
    var columns by floatUniform("u_columns", 0)
    var textureSize by floatUniform("u_textureSize", 0)
    var intensity by floatUniform("u_intensity", 1f)

    fun setLutTexture(texture: GlImageTexture) = setTexture("u_lut", texture, 1)

    private companion object {
        const val SHADER = """
uniform sampler2D u_lut;
uniform float u_rows;
uniform float u_columns;
uniform float u_textureSize;
uniform float u_intensity;
vec3 lookup(float tile, vec2 redGreen) {
    vec2 tileSize = vec2(u_textureSize / u_columns, u_textureSize / u_rows);
    vec2 pixel = vec2(mod(tile, u_columns), floor(tile / u_columns)) * tileSize + 0.5 + redGreen * (tileSize - 1.0);
    // the LUT bitmap is stored upside down, as GL counts rows
    return texture2D(u_lut, vec2(pixel.x, u_textureSize - pixel.y) / u_textureSize).rgb;
}
void main() {
    vec4 color = texture2D(u_image, IMAGE_COORD(v_texCoord));
    if (color.a > 0.0) color.rgb /= color.a;
    float blue = clamp(color.b, 0.0, 1.0) * (u_rows * u_columns - 1.0);
    float lower = floor(blue);
    vec3 looked = mix(lookup(lower, color.rg), lookup(min(lower + 1.0, u_rows * u_columns - 1.0), color.rg), blue - lower);
    gl_FragColor = vec4(mix(color.rgb, looked, u_intensity) * color.a, color.a);
}
"""
    }
}
