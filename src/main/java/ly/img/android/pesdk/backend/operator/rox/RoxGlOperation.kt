/*
 * Adapts the result-based doOperation of the render pipeline to GL subclasses that simply return a
 * texture. It clears the incomplete flag, runs the subclass and stores any returned texture. It
 * then marks the result complete unless a source answer came back unfinished or the subclass
 * called flagAsIncomplete.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlTexture
import render.Answer
import render.RenderRequest
import render.RenderResult
import render.SourceRequest

abstract class RoxGlOperation : RoxOperation() {

    var isIncomplete: Boolean = false
        private set

    override fun doOperation(requested: RenderRequest, result: RenderResult) {
        // Reset first so a flag left over from an earlier pass does not mark this one incomplete.
        isIncomplete = false

        val requestedTexture = doOperation(requested)
        // A null return leaves result.texture as it was.
        if (requestedTexture != null) {
            result.texture = requestedTexture
        }

        result.setComplete(!isIncomplete)
    }

    protected abstract fun doOperation(requested: RenderRequest): GlTexture?

    fun flagAsIncomplete() {
        isIncomplete = true
    }

    override fun requestSourceAnswer(sourceRequest: SourceRequest): Answer {
        val answer = super.requestSourceAnswer(sourceRequest)

        if (answer.isDone().not()) {
            isIncomplete = true
        }

        return answer
    }

    override fun requestSourceAsTextureOrNull(sourceRequest: SourceRequest): GlTexture? {
        return super.requestSourceAsTextureOrNull(sourceRequest)
    }

    override fun setup() {
        // The boolean returned by glSetup is ignored here.
        glSetup()
    }

    protected open fun glSetup(): Boolean {
        return true
    }

    override fun toString(): String {
        return "RoxGlOperation{" +
                "id=" + javaClass.name +
                '}'
    }
}
