package ly.img.android.opengl.programs

/** Blurs the whole image evenly. */
class GlProgramGaussianBlur : GlProgramBlur("float strength(vec2 position) { return 1.0; }")
