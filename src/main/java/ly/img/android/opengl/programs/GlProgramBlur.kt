package ly.img.android.opengl.programs

import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.textures.GlVirtualMipMapTexture

/**
 * The focus blurs: each pass blurs along one direction ([setUniformOffset]), by the blur radius
 * times a strength that the subclass's GLSL function `strength(position)` gives for each spot of the
 * image (0 keeps it sharp, 1 blurs fully). It reads a [GlVirtualMipMapTexture], each spot from the
 * level that suits its radius, and draws the image region given to [setTextureRegion], within the
 * border ([setUniformBorder]) of its target. Focus positions and the radius are in the units of the
 * image rectangle, from its top left.
 */
abstract class GlProgramBlur(private val strength: String) : GlProgram() {
    private var levels = 1

    fun setShaderOptions(samplingMode: GlVirtualMipMapTexture.SamplingMode, mipMapLevels: Int) {
        if (mipMapLevels == levels) return
        levels = mipMapLevels
        onRelease()
    }

    /** The target shows [region] of the image, which lies at [imageRect], at [width] x [height] pixels. */
    fun setTextureRegion(region: RectF, imageRect: RectF, width: Int, height: Int) =
        setFloat("u_region", region.left - imageRect.left, region.top - imageRect.top, region.width() / width, region.height() / height)

    /** The size of the image region in pixels of level 0. */
    fun setUniformSize(width: Int, height: Int) = setFloat("u_size", width.toFloat(), height.toFloat())

    fun setUniformBlurRadius(radius: Float) = setFloat("u_blurRadius", radius)

    /** The border of the target around the region, as parts of its width and height. */
    fun setUniformBorder(left: Float, top: Float, right: Float, bottom: Float) = setFloat("u_border", left, top, right, bottom)

    fun setUniformOffset(x: Float, y: Float) = setFloat("u_offset", x, y)

    fun setUniformImage(texture: GlVirtualMipMapTexture) {
        val count = minOf(levels, texture.levelCount)
        for (level in 0 until count) setTexture("u_level$level", texture.textures[level], level)
        GLES20.glUniform4fv(uniform("u_levelInfo"), 8, FloatArray(32) { texture.levelInfo[it].toFloat() }, 0)
    }

    override fun fragmentSource() = """
${(0 until levels).joinToString("\n") { "uniform sampler2D u_level$it;" }}
uniform vec4 u_levelInfo[8];
uniform vec4 u_region;
uniform vec2 u_size;
uniform float u_blurRadius;
uniform vec4 u_border;
uniform vec2 u_offset;
$strength
vec4 read(sampler2D image, vec4 info, float level, vec2 pixel) {
    vec2 position = (pixel / exp2(level) + info.z) / info.xy;
    return texture2D(image, vec2(position.x, 1.0 - position.y));
}
vec4 readLevel(float level, vec2 pixel) {
${(0 until levels - 1).joinToString("\n") { "    if (level < $it.5) return read(u_level$it, u_levelInfo[$it], $it.0, pixel);" }}
    return read(u_level${levels - 1}, u_levelInfo[${levels - 1}], ${levels - 1}.0, pixel);
}
void main() {
    vec2 spot = (vec2(v_texCoord.x, 1.0 - v_texCoord.y) - u_border.xy) / (1.0 - u_border.xy - u_border.zw);
    vec2 pixel = spot * u_size;
    float radius = strength(u_region.xy + pixel * u_region.zw) * u_blurRadius / u_region.z;
    float level = clamp(floor(log2(max(radius, 4.0) / 4.0)), 0.0, ${levels - 1}.0);
    vec2 stride = normalize(u_offset) * radius / 4.0;
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -4; i <= 4; i++) {
        float weight = exp(-float(i * i) / 8.0);
        sum += weight * readLevel(level, pixel + stride * float(i));
        total += weight;
    }
    gl_FragColor = sum / total;
}
"""
}
