/*
 * Applies the filter chosen in FilterSettings to the source image on the GPU. Each pass requests
 * the source texture and compares the selected filter with the cached one. When the filter has
 * changed and it is a LUT filter, its bitmap is uploaded. The source is then drawn through the
 * LUT, duotone or hatch program into a frame buffer, and that frame buffer is returned. When no
 * supported filter is set, the source is returned unchanged.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.filter.ColorLutFilter
import ly.img.android.pesdk.backend.filter.HatchFilter
import ly.img.android.pesdk.backend.filter.ImageFilter
import ly.img.android.pesdk.backend.filter.IntParamFilter
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.opengl.programs.GlProgram3DLut
import ly.img.android.opengl.programs.GlProgramDuoTone
import ly.img.android.opengl.programs.GlProgramHatch
import render.RenderRequest
import render.RequestBuilder
import kotlin.math.min

class RoxFilterOperation : RoxGlOperation() {

    /**
     * The filter applied in the last pass; null means the pass returns the source as is. glSetup
     * clears it so the LUT bitmap is uploaded again into the freshly created texture.
     */
    private var currentFilter: ImageFilter? = null

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor get() = memoryFactor
    private val memoryFactor: Float = 1f

    /**
     * Programs and textures are built through SetupInit and are used only inside doOperation.
     */
    private val lutProgram by SetupInit { GlProgram3DLut() }
    private val hatchProgram by SetupInit { GlProgramHatch() }
    private val duoToneProgram by SetupInit { GlProgramDuoTone() }
    private val frameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply {
            setParameters(GLES20.GL_LINEAR)
        }
    }
    private val lutTexture by SetupInit {
        GlImageTexture().apply {
            setParameters(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    /**
     * Looked up once, on first use, and then kept for later passes.
     */
    private val filterSettings by lazy { stateHandler.getSettings(FilterSettings::class.java) }

    override fun glSetup(): Boolean {
        currentFilter = null
        return true
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        val specs = RequestBuilder.obtain(requested)
        val next = requestSourceAsTexture(specs)
        // The request spec is needed only to fetch the source, so it is recycled right after that.
        specs.recycle()

        val newFilter = filterSettings.filter

        val lastFilter = currentFilter

        // Per-filter work, such as uploading the LUT bitmap, runs only when the selected filter
        // differs from the one used in the last pass.
        if (lastFilter != newFilter) {
            currentFilter = newFilter
            // Only LUT, hatch and duotone filters are rendered; any other filter passes the source through
            when (newFilter) {
                is ColorLutFilter -> lutTexture.setBitmap(newFilter.lutBitmap)
                is HatchFilter, is IntParamFilter -> {
                }
                else -> currentFilter = null
            }
        }

        if (currentFilter == null) {
            return next
        }

        val frameBuffer = frameBufferTexture
        // Each branch below draws into this frame buffer, which is then returned as the output
        // texture.
        frameBuffer.inputTexture = next

        try {
            frameBuffer.begin(true, 0)

            // Copied to a local so the smart casts in the branches hold.
            when (val currentFilterTemp = currentFilter) {
                is ColorLutFilter -> {
                    lutProgram.sourceTexture = next.textureId
                    lutProgram.use()

                    lutProgram.setLutTexture(lutTexture)
                    lutProgram.rows = currentFilterTemp.rows
                    lutProgram.columns = currentFilterTemp.columns
                    // Intensity is read on every pass, so a new intensity takes effect without any
                    // change of filter.
                    lutProgram.intensity = filterSettings.intensity
                    lutProgram.textureSize = currentFilterTemp.getTextureSize()
                    lutProgram.setTexture(next)
                    lutProgram.draw()
                }
                is IntParamFilter -> {
                    duoToneProgram.sourceTexture = next.textureId
                    duoToneProgram.use()

                    duoToneProgram.primaryValue = currentFilterTemp.getPrimaryValue()
                    duoToneProgram.secondaryValue = currentFilterTemp.getSecondaryValue()
                    duoToneProgram.intensity = filterSettings.intensity
                    duoToneProgram.setTexture(next)
                    duoToneProgram.draw()
                }
                is HatchFilter -> {
                    hatchProgram.sourceTexture = next.textureId
                    hatchProgram.use()

                    // The hatch line width scales with the shorter side of the request: a 1200x900
                    // request gives 900 / 60 = 15.
                    hatchProgram.setLineWidth(min(requested.width, requested.height) / 60f)
                    hatchProgram.setWidth(requested.width)
                    hatchProgram.setHeight(requested.height)
                    hatchProgram.setTexture(next)
                    hatchProgram.draw()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBuffer.end()
        }
        return frameBufferTexture
    }
}
