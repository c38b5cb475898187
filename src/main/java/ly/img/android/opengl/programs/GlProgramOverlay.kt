package ly.img.android.opengl.programs

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * Lays an overlay texture over the image by a [BlendMode], mixed in by the overlay's alpha times an
 * intensity (0 keeps the image, 1 shows the blend in full).
 */
class GlProgramOverlay : GlProgram(fragmentShader = SHADER) {
    /** Lets u_overlay read [texture]; call it after [use] and [setTexture]. */
    fun setOverlay(texture: GlTexture) = setTexture("u_overlay", texture, 1)

    fun setBlendMode(mode: BlendMode) = setFloat("u_mode", mode.ordinal.toFloat())

    fun setIntensity(intensity: Float) = setFloat("u_intensity", intensity)

    private companion object {
        /** u_mode holds BlendMode's ordinal: NORMAL, OVERLAY, HARD_LIGHT, SOFT_LIGHT, MULTIPLY, DARKEN, LIGHTEN, SCREEN, COLOR_BURN. */
        const val SHADER = """
uniform sampler2D u_overlay;
uniform float u_mode;
uniform float u_intensity;
vec3 blend(vec3 b, vec3 o) {
    if (u_mode < 0.5) return o;
    if (u_mode < 1.5) return mix(2.0 * b * o, 1.0 - 2.0 * (1.0 - b) * (1.0 - o), step(0.5, b));
    if (u_mode < 2.5) return mix(2.0 * b * o, 1.0 - 2.0 * (1.0 - b) * (1.0 - o), step(0.5, o));
    if (u_mode < 3.5) return (1.0 - 2.0 * o) * b * b + 2.0 * o * b;
    if (u_mode < 4.5) return b * o;
    if (u_mode < 5.5) return min(b, o);
    if (u_mode < 6.5) return max(b, o);
    if (u_mode < 7.5) return 1.0 - (1.0 - b) * (1.0 - o);
    return max(1.0 - (1.0 - b) / max(o, 0.0001), 0.0);
}
void main() {
    vec4 base = texture2D(u_image, IMAGE_COORD(v_texCoord));
    vec4 overlay = texture2D(u_overlay, v_texCoord);
    gl_FragColor = vec4(mix(base.rgb, clamp(blend(base.rgb, overlay.rgb), 0.0, 1.0), overlay.a * u_intensity), base.a);
}
"""
    }
}
