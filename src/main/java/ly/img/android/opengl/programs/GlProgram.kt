package ly.img.android.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES11Ext
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlRectConstants
import ly.img.android.opengl.textures.GlTexture
import kotlin.properties.Delegates

/**
 * A GL shader program of GLSL ES 1.0 sources, compiled and linked on first [use] (on the GL
 * thread) and again after the context was lost. The vertex source gets a_position (clip space)
 * and a_texCoord. Each fragment source follows a header that declares the float precision, the
 * varying v_texCoord and the sampler u_image, which it reads at IMAGE_COORD(coordinate), so that
 * after [setTextureType] it also reads external textures. This plain program draws its texture
 * as it is.
 */
open class GlProgram(
    private val vertexShader: String = VERTEX_SHADER,
    private val fragmentShader: String = FRAGMENT_SHADER
) : GlOperation() {
    private var handle = 0
    private var textureType = GLES20.GL_TEXTURE_2D
    private val locations = HashMap<String, Int>()

    /** The GL texture (GL_TEXTURE_2D unless set otherwise) that u_image reads, bound by [use]. */
    var sourceTexture = 0

    protected open fun fragmentSource() = fragmentShader

    /** The kind of texture u_image reads: GL_TEXTURE_2D or GLES11Ext.GL_TEXTURE_EXTERNAL_OES. */
    fun setTextureType(type: Int) {
        if (type == textureType) return
        textureType = type
        onRelease()
    }

    fun use() {
        if (handle == 0) handle = link()
        GLES20.glUseProgram(handle)
        if (sourceTexture != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(textureType, sourceTexture)
            GLES20.glUniform1i(uniform("u_image"), 0)
        }
    }

    /** Lets u_image read [texture] (none when null); call it after [use]. */
    fun setTexture(texture: GlTexture?) {
        sourceTexture = texture?.textureId ?: 0
        if (texture != null) setTexture("u_image", texture, 0)
    }

    protected fun setTexture(name: String, texture: GlTexture, unit: Int) {
        texture.bindTexture(unit)
        GLES20.glUniform1i(uniform(name), unit)
    }

    /** Draws the program over the whole target. */
    fun draw() {
        fullRect.begin(this)
        fullRect.draw()
        fullRect.end()
    }

    fun getAttributeLocation(name: String) = locations.getOrPut("attribute $name") { GLES20.glGetAttribLocation(handle, name) }

    protected fun uniform(name: String) = locations.getOrPut(name) { GLES20.glGetUniformLocation(handle, name) }

    /** A property that sets the float uniform [name] to each value it is given. */
    protected fun <T : Number> floatUniform(name: String, initial: T) = Delegates.observable(initial) { _, _, value -> setFloat(name, value.toFloat()) }

    protected fun setFloat(name: String, vararg values: Float) {
        val location = uniform(name)
        when (values.size) {
            1 -> GLES20.glUniform1f(location, values[0])
            2 -> GLES20.glUniform2f(location, values[0], values[1])
            3 -> GLES20.glUniform3f(location, values[0], values[1], values[2])
            else -> GLES20.glUniform4f(location, values[0], values[1], values[2], values[3])
        }
    }

    /** Sets the mat4 [name] and the vec4 [name]Offset to [matrix], whose offsets act on 0..255. */
    protected fun setColorMatrix(name: String, matrix: ColorMatrix) {
        val values = matrix.array
        val columns = FloatArray(16) { values[it % 4 * 5 + it / 4] }
        GLES20.glUniformMatrix4fv(uniform(name), 1, false, columns, 0)
        setFloat(name + "Offset", values[4] / 255f, values[9] / 255f, values[14] / 255f, values[19] / 255f)
    }

    private fun link(): Int {
        locations.clear()
        val prefix = if (textureType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) EXTERNAL else INTERNAL
        val program = GLES20.glCreateProgram()
        val shaders = intArrayOf(compile(GLES20.GL_VERTEX_SHADER, vertexShader), compile(GLES20.GL_FRAGMENT_SHADER, prefix + HEADER + fragmentSource()))
        shaders.forEach { GLES20.glAttachShader(program, it) }
        GLES20.glLinkProgram(program)
        shaders.forEach { GLES20.glDeleteShader(it) }
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        check(status[0] != 0) { "GL program does not link: " + GLES20.glGetProgramInfoLog(program) }
        return program
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        check(status[0] != 0) { "GL shader does not compile: " + GLES20.glGetShaderInfoLog(shader) }
        return shader
    }

    override fun onRebound() {
        handle = 0
    }

    override fun onRelease() {
        if (handle != 0) GLES20.glDeleteProgram(handle)
        handle = 0
    }

    companion object {
        private const val INTERNAL = "#define SAMPLER sampler2D\n#define IMAGE_COORD(c) (c)\n"

        /** Canvas and camera pictures come top row first, so their t runs the other way. */
        private const val EXTERNAL = "#extension GL_OES_EGL_image_external : require\n" +
            "#define SAMPLER samplerExternalOES\n#define IMAGE_COORD(c) vec2((c).x, 1.0 - (c).y)\n"

        private const val HEADER = "#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n" +
            "uniform SAMPLER u_image;\nvarying vec2 v_texCoord;\n"

        private const val VERTEX_SHADER = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
varying vec2 v_texCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
}
"""

        private const val FRAGMENT_SHADER = """
void main() {
    gl_FragColor = texture2D(u_image, IMAGE_COORD(v_texCoord));
}
"""

        // One for every GL thread: its buffer serves only the context that made it.
        private val fullRects: ThreadLocal<GlRect> = ThreadLocal.withInitial { GlRect(GlRectConstants.FULL_RECT, true) }
        private val fullRect: GlRect get() = fullRects.get()
    }
}
