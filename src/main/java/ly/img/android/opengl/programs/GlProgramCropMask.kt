package ly.img.android.opengl.programs

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20

/**
 * A round crop: keeps the image inside a circle ([setCenter], [setRadius]) and clears it outside,
 * by [setAlpha] (1 clears fully). The target shows the image rectangle given to [setup]; its
 * points are mapped by [setTransform] before they are measured against the circle.
 */
class GlProgramCropMask : GlProgram(fragmentShader = SHADER) {
    /**
     * Reads the texture [sourceId] (unless it is 0) and lets the target, [width] x [height] pixels,
     * show [imageRect].
     */
    fun setup(sourceId: Int, imageRect: RectF, width: Int, height: Int) {
        if (sourceId != 0) sourceTexture = sourceId
        setFloat("u_imageRect", imageRect.left, imageRect.top, imageRect.width(), imageRect.height())
        setSize(width, height)
    }

    fun setTransform(transform: Matrix) {
        val values = FloatArray(9).also { transform.getValues(it) }
        GLES20.glUniformMatrix3fv(uniform("u_transform"), 1, false, FloatArray(9) { values[it % 3 * 3 + it / 3] }, 0)
    }

    /** The target's size in pixels; the circle's edge is one pixel soft. */
    fun setSize(width: Int, height: Int) = setFloat("u_size", width.toFloat(), height.toFloat())

    fun setRadius(radius: Float) = setFloat("u_radius", radius)

    fun setAlpha(alpha: Float) = setFloat("u_alpha", alpha)

    fun setCenter(x: Float, y: Float) = setFloat("u_center", x, y)

    private companion object {
        const val SHADER = """
uniform vec4 u_imageRect;
uniform mat3 u_transform;
uniform vec2 u_size;
uniform float u_radius;
uniform float u_alpha;
uniform vec2 u_center;
void main() {
    vec2 position = u_imageRect.xy + vec2(v_texCoord.x, 1.0 - v_texCoord.y) * u_imageRect.zw;
    position = (u_transform * vec3(position, 1.0)).xy;
    float pixel = u_imageRect.z / u_size.x;
    float inside = clamp((u_radius - distance(position, u_center)) / pixel + 0.5, 0.0, 1.0);
    gl_FragColor = texture2D(u_image, IMAGE_COORD(v_texCoord)) * mix(1.0, inside, u_alpha);
}
"""
    }
}
