/*
 * Applies a focus blur to the requested region of the image on the GPU, or returns the source
 * unchanged when the blur type is NO_FOCUS. doOperation stores the image rect in tmpRect and calls
 * renderSourceMipMaps. That method renders the source into a padded, multi-level virtual mip map
 * and sizes the frame buffer. One of four blur methods then draws its program twice: once per
 * level into a pre-step mip map, then once from that into frameBufferTexture, which is returned.
 * tmpRect, tmpPoints and the three textures are members shared across these calls, so
 * renderSourceMipMaps must run before any blur method in the same request.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.FloatRect
import geometry.TransformMatrix
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.opengl.programs.GlProgramGaussianBlur
import ly.img.android.opengl.programs.GlProgramLinearBlur
import ly.img.android.opengl.programs.GlProgramMirroredBlur
import ly.img.android.opengl.programs.GlProgramRadialBlur
import ly.img.android.pesdk.utils.TransformedVector
import render.RenderRequest
import render.RequestBuilder
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Open GL operation whose programs and textures are all created through SetupInit delegates, while
 * its three state models are fetched lazily from stateHandler.
 */
open class RoxFocusOperation : RoxGlOperation() {

    /**
     * Evaluates to 2f; the override below reports it unchanged as this operation's memory
     * estimate.
     */
    private val memoryConsumptionFactor = 1f * 2
    override val estimatedMemoryConsumptionFactor: Float get() = memoryConsumptionFactor

    /**
     * The blurred result is always the same frameBufferTexture member, so a caller holding it sees
     * it overwritten by the next blurred request.
     */
    override fun doOperation(requested: RenderRequest): GlTexture? {
        val blurType = focusSettings.blurType

        // No mip maps are built on this path, and the frame buffer is neither resized nor drawn.
        // The request copy is recycled once the source texture has been fetched.
        if (blurType == FocusSettings.BlurType.NO_FOCUS) {
            val request = RequestBuilder.obtain(requested)
            val sourceTexture = requestSourceAsTexture(request)
            request.recycle()
            return sourceTexture
        }

        // tmpRect has to hold the image rect before the next call. renderSourceMipMaps derives its
        // radius from it, and every blur method passes it to setTextureRegion.
        tmpRect.set(showState.getImageRect())
        // The returned texture is ignored here. The call fills the sourceVirtualMipMapTexture
        // member that the blur methods read, and it sizes frameBufferTexture.
        renderSourceMipMaps(requested)

        val scaledRadialArea = TransformedVector.POOL.obtain()

        val matrix = transformSettings.getTransformation()
        // The transformation and image size are set before the normalized focus values, and the
        // matrix is recycled only after this call.
        scaledRadialArea.setTransformationWithSize(matrix, tmpRect.width(), tmpRect.height())
        matrix.recycle()

        // The blur methods later read these values back through sourceX/sourceY and the Raw
        // radius, width and rotation getters.
        scaledRadialArea.setSourceNormalized(
            focusSettings.x, focusSettings.y, focusSettings.radius,
            focusSettings.width, focusSettings.rotation
        )

        // For example, a 1000×800 image with blurRadius 0.5 gives 800 / 20 × 0.5 + 1 = 21. With
        // blurRadius 0 the radius is 1.
        val blurRadius = Math.min(tmpRect.width(), tmpRect.height()) / 20 * (focusSettings.blurRadius) + 1

        when (blurType) {
            // Unreachable, since NO_FOCUS has already returned above.
            FocusSettings.BlurType.NO_FOCUS -> throw IllegalStateException()
            FocusSettings.BlurType.LINEAR -> renderLinearBlur(blurRadius, requested.sourceRect, scaledRadialArea)
            FocusSettings.BlurType.MIRRORED -> renderMirroredBlur(blurRadius, requested.sourceRect, scaledRadialArea)
            FocusSettings.BlurType.RADIAL -> renderRadialBlur(blurRadius, requested.sourceRect, scaledRadialArea)
            // Gaussian is the only type that takes no focus geometry, so the scaled vector is
            // unused for it.
            FocusSettings.BlurType.GAUSSIAN -> renderGaussianBlur(blurRadius, requested.sourceRect)
        }

        scaledRadialArea.recycle()
        return frameBufferTexture
    }

    private val radialBlurProgram by SetupInit { GlProgramRadialBlur() }
    private val linearBlurProgram by SetupInit { GlProgramLinearBlur() }
    private val mirroredBlurProgram by SetupInit { GlProgramMirroredBlur() }
    private val gaussianBlurProgram by SetupInit { GlProgramGaussianBlur() }
    /**
     * Filled by renderSourceMipMaps and read by every blur method: for its size and level layout,
     * and as the image of the first pass.
     */
    private val sourceVirtualMipMapTexture by SetupInit { GlVirtualMipMapTexture() }
    /**
     * Written level by level in each blur method's first pass and read as the image of that
     * method's second pass.
     */
    private val preStepVirtualMipMapTexture by SetupInit { GlVirtualMipMapTexture() }
    /**
     * Final output of every blur method, using linear filtering. Its size is set in
     * renderSourceMipMaps to the source mip map's width and height.
     */
    private val frameBufferTexture by SetupInit {
        val frameTexture = GlFrameBufferTexture()
        frameTexture.setParameters(GLES20.GL_LINEAR)
        frameTexture
    }

    /**
     * This and the two models below are looked up on first access rather than at construction.
     */
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val focusSettings by lazy { stateHandler.getStateModel(FocusSettings::class.java) }

    /**
     * Holds two x,y points, start then end. renderLinearBlur and renderMirroredBlur fill it and
     * rotate it in place before passing it to their programs.
     */
    private val tmpPoints = floatArrayOf(0f, 0f, 0f, 0f)
    /**
     * A pooled rect kept for the operation's lifetime and overwritten with the image rect on each
     * blurred doOperation call.
     */
    private val tmpRect = FloatRect.obtain()

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Precondition: renderSourceMipMaps ran earlier in the same request, because this reads
     * sourceVirtualMipMapTexture's size, level size and levels and draws from it. The uniforms set
     * before the first pass stay in effect for the second; only border, image and offset are
     * changed between the passes.
     */
    protected fun renderGaussianBlur(radius: Float, regionRect: FloatRect) {
        // mipMapLevels comes from the source mip map, so that texture must already be filled. The
        // options are set ahead of use().
        gaussianBlurProgram.setShaderOptions(
            samplingMode = GlVirtualMipMapTexture.SamplingMode.TEXTURE_CHOICE,
            mipMapLevels = sourceVirtualMipMapTexture.levelCount
        )
        val program = gaussianBlurProgram
        program.use()
        // The requested region is placed against the image rect in tmpRect and the source mip
        // map's pixel size.
        program.setTextureRegion(regionRect, tmpRect, sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformBlurRadius(radius)

        // First pass: blur every source level into the pre-step mip map
        val preStepTexture = preStepVirtualMipMapTexture
        val sourceWidth = sourceVirtualMipMapTexture.width
        val sourceHeight = sourceVirtualMipMapTexture.height
        val levelSize = sourceVirtualMipMapTexture.levelSize
        val levels = sourceVirtualMipMapTexture.levels
        // The pre-step mip map copies the source's level size and level count, so its per-level
        // borders and sizes follow the same rules as the source it is read from.
        preStepTexture.levelSize = levelSize
        preStepTexture.levels = levels
        // Worked example, assuming GlTexture.maxSize 4096, with levels 3, levelSize 5 and a
        // 3000×2000 source: (8×5 + 3000) / 2048 ≈ 1.48, log2 ≈ 0.57, ceil 1, plus 1 gives 2. A
        // 1000-pixel source gives 1040 / 2048 < 1, which is clamped to 1.0, so log2 is 0 and
        // maxLevel is 1. The cap of 8 matches the eight levelInfo slots filled below.
        preStepTexture.maxLevel = min(
            8,
            ceil(log2(max(((1 shl levels) * levelSize + max(sourceWidth, sourceHeight)) / (GlTexture.maxSize / 2.0), 1.0))).toInt() + 1
        )
        preStepTexture.width = sourceWidth
        preStepTexture.height = sourceHeight
        // True when the source has more pre-scale levels than are rendered here. The last rendered
        // level then gets a wider border to cover the levels that are not rendered.
        val useDirectFullResolution = levels > preStepTexture.levelCount

        for (level in 0 until preStepTexture.levelCount) {
            // Each level halves the source size: levelScale is 1, 2, 4 and so on.
            val levelScale = 1 shl level
            val useDirectLevel = useDirectFullResolution && level == preStepTexture.levelCount - 1
            // With levels 3, levelSize 5 and a direct level at index 1, the border is (1 shl 2) ×
            // 5 = 20 instead of 5.
            val levelBorderSize = if (useDirectLevel) (1 shl (levels - level)) * levelSize else levelSize
            val padding = levelBorderSize * 2
            // Integer division, so a 3000-pixel source at level 1 with border 20 gives 40 + 1500 =
            // 1540. The max of 1 matters when padding is 0 (levelSize 0 in preview) and the
            // division rounds down to 0.
            val levelWidth = max(padding + sourceWidth / levelScale, 1)
            val levelHeight = max(padding + sourceHeight / levelScale, 1)

            // levelInfo holds four ints per level: width, height, border and padding, at offsets 0
            // to 3 of level × 4.
            preStepTexture.levelInfo[level * 4] = levelWidth
            preStepTexture.levelInfo[level * 4 + 1] = levelHeight
            preStepTexture.levelInfo[level * 4 + 2] = levelBorderSize
            preStepTexture.levelInfo[level * 4 + 3] = padding

            val filterTexture = preStepTexture.textures[level]
            // A lone level gets LINEAR_MIPMAP_LINEAR, the direct last level gets
            // LINEAR_MIPMAP_NEAREST, and all other levels get plain LINEAR filtering.
            when {
                preStepTexture.levelCount == 1 -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                useDirectLevel -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> filterTexture.setParameters(GLES20.GL_LINEAR)
            }

            // This is the same texture as filterTexture above. It is sized to the padded level
            // before rendering into it.
            val levelTexture = preStepTexture.textures[level]
            levelTexture.setSize(levelWidth, levelHeight)
            try {
                // Rendering goes into this level texture until end() in the finally block. That
                // call runs even when a draw throws, so the next level starts with nothing bound.
                levelTexture.begin(true, 0)
                val configure = GlVirtualMipMapTexture.Info.POOL.obtain()
                configure.targetWidth = levelWidth
                configure.targetHeight = levelHeight

                // The border expressed in full-resolution pixels: border 5 at level 2 (scale 4)
                // gives 20.
                val scaledBorderSize = levelBorderSize * levelScale
                configure.borderLeft = scaledBorderSize
                configure.borderTop = scaledBorderSize
                configure.borderRight = scaledBorderSize
                configure.borderBottom = scaledBorderSize

                configure.mipLevel = levelScale

                // Border-to-size ratios for the shader.
                configure.relativeBorderTop = levelBorderSize.toFloat() / levelHeight
                configure.relativeBorderLeft = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderRight = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderBottom = levelBorderSize.toFloat() / levelHeight

                program.setUniformBorder(
                    configure.relativeBorderLeft,
                    configure.relativeBorderTop,
                    configure.relativeBorderRight,
                    configure.relativeBorderBottom
                )
                // The first pass uses offset (0.5, 0.5) and the second uses (-0.5, 0.5). All four
                // blur methods use this same pair.
                program.setUniformOffset(0.5f, 0.5f)
                // The source mip map is read here while a pre-step level is written, so the input
                // and target of this draw are different textures.
                program.setUniformImage(sourceVirtualMipMapTexture)
                program.draw()

                configure.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                levelTexture.end()
            }
        }

        // Fill the unused level slots with the info of the last level
        for (level in preStepTexture.levelCount until 8) {
            // Start of the last rendered level's four ints. With levelCount 2 it is 4, so slots 2
            // to 7 copy indices 4 to 7.
            val lastLevel = (preStepTexture.levelCount - 1) * 4
            preStepTexture.levelInfo[level * 4] = preStepTexture.levelInfo[lastLevel]
            preStepTexture.levelInfo[level * 4 + 1] = preStepTexture.levelInfo[lastLevel + 1]
            preStepTexture.levelInfo[level * 4 + 2] = preStepTexture.levelInfo[lastLevel + 2]
            preStepTexture.levelInfo[level * 4 + 3] = preStepTexture.levelInfo[lastLevel + 3]
        }

        // Second pass: blur the pre-step result into the frame buffer
        val frameBuffer = frameBufferTexture
        try {
            // frameBufferTexture was sized to the source size in renderSourceMipMaps before any
            // blur method runs.
            frameBuffer.begin(true, 0)
            // Zero borders because the frame buffer carries no padding, unlike the mip map levels
            // drawn in the first pass.
            program.setUniformBorder(0f, 0f, 0f, 0f)
            program.setUniformImage(preStepVirtualMipMapTexture)
            program.setUniformOffset(-0.5f, 0.5f)
            program.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBuffer.end()
        }
    }

    /**
     * Precondition: the same as renderGaussianBlur, plus scaleContext holding the focus values
     * mapped to image size. The blur line starts at the focus center and runs length = width −
     * radius in the −y direction, then is rotated by the focus rotation around the center.
     */
    protected fun renderLinearBlur(radius: Float, regionRect: FloatRect, scaleContext: TransformedVector) {
        val radialX = scaleContext.sourceX
        val radialY = scaleContext.sourceY
        val rot = scaleContext.sourceRotationRaw
        // For example, width 300 and radius 100 give a line of length 200.
        val length = scaleContext.sourceWidthRaw - scaleContext.sourceRadiusRaw

        tmpPoints[0] = radialX
        tmpPoints[1] = radialY
        tmpPoints[2] = radialX
        // Before rotation the end point lies straight above the center: center (500, 400) with
        // length 200 gives (500, 200).
        tmpPoints[3] = radialY - length

        // Pooled matrix; mapPoints rewrites tmpPoints in place, and the matrix is recycled once
        // the points are mapped.
        val matrix = TransformMatrix.obtain()
        matrix.setRotate(rot, radialX, radialY)
        matrix.mapPoints(tmpPoints)
        matrix.recycle()

        linearBlurProgram.setShaderOptions(
            samplingMode = GlVirtualMipMapTexture.SamplingMode.TEXTURE_CHOICE,
            mipMapLevels = sourceVirtualMipMapTexture.levelCount
        )
        val program = linearBlurProgram
        program.use()
        program.setTextureRegion(regionRect, tmpRect, sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformBlurRadius(radius)
        // Start and end must be read after mapPoints, so that they carry the rotated coordinates.
        program.setUniformStartPosition(tmpPoints[0], tmpPoints[1])
        program.setUniformEndPosition(tmpPoints[2], tmpPoints[3])

        // First pass: blur every source level into the pre-step mip map
        val preStepTexture = preStepVirtualMipMapTexture
        val sourceWidth = sourceVirtualMipMapTexture.width
        val sourceHeight = sourceVirtualMipMapTexture.height
        val levelSize = sourceVirtualMipMapTexture.levelSize
        val levels = sourceVirtualMipMapTexture.levels
        preStepTexture.levelSize = levelSize
        preStepTexture.levels = levels
        preStepTexture.maxLevel = min(
            8,
            ceil(log2(max(((1 shl levels) * levelSize + max(sourceWidth, sourceHeight)) / (GlTexture.maxSize / 2.0), 1.0))).toInt() + 1
        )
        preStepTexture.width = sourceWidth
        preStepTexture.height = sourceHeight
        val useDirectFullResolution = levels > preStepTexture.levelCount

        for (level in 0 until preStepTexture.levelCount) {
            val levelScale = 1 shl level
            val useDirectLevel = useDirectFullResolution && level == preStepTexture.levelCount - 1
            val levelBorderSize = if (useDirectLevel) (1 shl (levels - level)) * levelSize else levelSize
            val padding = levelBorderSize * 2
            val levelWidth = max(padding + sourceWidth / levelScale, 1)
            val levelHeight = max(padding + sourceHeight / levelScale, 1)

            // The same four-int layout per level as the source mip map.
            preStepTexture.levelInfo[level * 4] = levelWidth
            preStepTexture.levelInfo[level * 4 + 1] = levelHeight
            preStepTexture.levelInfo[level * 4 + 2] = levelBorderSize
            preStepTexture.levelInfo[level * 4 + 3] = padding

            val filterTexture = preStepTexture.textures[level]
            when {
                preStepTexture.levelCount == 1 -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                useDirectLevel -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> filterTexture.setParameters(GLES20.GL_LINEAR)
            }

            val levelTexture = preStepTexture.textures[level]
            levelTexture.setSize(levelWidth, levelHeight)
            try {
                levelTexture.begin(true, 0)
                val configure = GlVirtualMipMapTexture.Info.POOL.obtain()
                configure.targetWidth = levelWidth
                configure.targetHeight = levelHeight

                // The border in full-resolution pixels, as in the other blur methods.
                val scaledBorderSize = levelBorderSize * levelScale
                configure.borderLeft = scaledBorderSize
                configure.borderTop = scaledBorderSize
                configure.borderRight = scaledBorderSize
                configure.borderBottom = scaledBorderSize

                configure.mipLevel = levelScale

                configure.relativeBorderTop = levelBorderSize.toFloat() / levelHeight
                configure.relativeBorderLeft = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderRight = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderBottom = levelBorderSize.toFloat() / levelHeight

                program.setUniformBorder(
                    configure.relativeBorderLeft,
                    configure.relativeBorderTop,
                    configure.relativeBorderRight,
                    configure.relativeBorderBottom
                )
                // The first-pass offset, paired with (-0.5, 0.5) in the second pass below.
                program.setUniformOffset(0.5f, 0.5f)
                program.setUniformImage(sourceVirtualMipMapTexture)
                program.draw()

                configure.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                levelTexture.end()
            }
        }

        // Fill the unused level slots with the info of the last level
        for (level in preStepTexture.levelCount until 8) {
            // Copies the last rendered level into slots up to 8, as in the other methods.
            val lastLevel = (preStepTexture.levelCount - 1) * 4
            preStepTexture.levelInfo[level * 4] = preStepTexture.levelInfo[lastLevel]
            preStepTexture.levelInfo[level * 4 + 1] = preStepTexture.levelInfo[lastLevel + 1]
            preStepTexture.levelInfo[level * 4 + 2] = preStepTexture.levelInfo[lastLevel + 2]
            preStepTexture.levelInfo[level * 4 + 3] = preStepTexture.levelInfo[lastLevel + 3]
        }

        // Second pass: blur the pre-step result into the frame buffer
        val frameBuffer = frameBufferTexture
        try {
            frameBuffer.begin(true, 0)
            // No border, because the frame buffer holds the unpadded result.
            program.setUniformBorder(0f, 0f, 0f, 0f)
            program.setUniformOffset(-0.5f, 0.5f)
            program.setUniformImage(preStepVirtualMipMapTexture)
            program.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBuffer.end()
        }
    }

    /**
     * Precondition: the same as renderLinearBlur. The line runs through the focus center, rotated
     * by the focus rotation. The area radius and the gradient length are passed as separate
     * uniforms.
     */
    protected fun renderMirroredBlur(radius: Float, regionRect: FloatRect, scaleContext: TransformedVector) {
        val radialX = scaleContext.sourceX
        val radialY = scaleContext.sourceY
        val rot = scaleContext.sourceRotationRaw
        val radiusOfArea = scaleContext.sourceRadiusRaw
        // The gradient length is width minus radius: width 300 and radius 100 give 200.
        val length = scaleContext.sourceWidthRaw - scaleContext.sourceRadiusRaw

        tmpPoints[0] = radialX - 1000
        tmpPoints[1] = radialY
        tmpPoints[2] = radialX + 1000
        // Before rotation the two points lie 1000 units to the left and right of the center on a
        // horizontal line, for example (−500, 400) and (1500, 400) for center (500, 400).
        tmpPoints[3] = radialY

        val matrix = TransformMatrix.obtain()
        // The rotation is about the center, so the center stays fixed and only the line's
        // direction changes.
        matrix.setRotate(rot, radialX, radialY)
        matrix.mapPoints(tmpPoints)
        matrix.recycle()

        mirroredBlurProgram.setShaderOptions(
            samplingMode = GlVirtualMipMapTexture.SamplingMode.TEXTURE_CHOICE,
            mipMapLevels = sourceVirtualMipMapTexture.levelCount
        )
        val program = mirroredBlurProgram
        program.use()
        program.setTextureRegion(regionRect, tmpRect, sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformBlurRadius(radius)
        // The same area radius and gradient length uniforms as in renderRadialBlur, set once and
        // kept for both passes.
        program.setUniformAreaRadius(radiusOfArea)
        program.setUniformGradientLength(length)
        program.setUniformStartPosition(tmpPoints[0], tmpPoints[1])
        program.setUniformEndPosition(tmpPoints[2], tmpPoints[3])

        // First pass: blur every source level into the pre-step mip map
        val preStepTexture = preStepVirtualMipMapTexture
        val sourceWidth = sourceVirtualMipMapTexture.width
        val sourceHeight = sourceVirtualMipMapTexture.height
        val levelSize = sourceVirtualMipMapTexture.levelSize
        val levels = sourceVirtualMipMapTexture.levels
        preStepTexture.levelSize = levelSize
        preStepTexture.levels = levels
        preStepTexture.maxLevel = min(
            8,
            ceil(log2(max(((1 shl levels) * levelSize + max(sourceWidth, sourceHeight)) / (GlTexture.maxSize / 2.0), 1.0))).toInt() + 1
        )
        preStepTexture.width = sourceWidth
        preStepTexture.height = sourceHeight
        val useDirectFullResolution = levels > preStepTexture.levelCount

        for (level in 0 until preStepTexture.levelCount) {
            val levelScale = 1 shl level
            val useDirectLevel = useDirectFullResolution && level == preStepTexture.levelCount - 1
            val levelBorderSize = if (useDirectLevel) (1 shl (levels - level)) * levelSize else levelSize
            val padding = levelBorderSize * 2
            val levelWidth = max(padding + sourceWidth / levelScale, 1)
            val levelHeight = max(padding + sourceHeight / levelScale, 1)

            preStepTexture.levelInfo[level * 4] = levelWidth
            preStepTexture.levelInfo[level * 4 + 1] = levelHeight
            preStepTexture.levelInfo[level * 4 + 2] = levelBorderSize
            preStepTexture.levelInfo[level * 4 + 3] = padding

            val filterTexture = preStepTexture.textures[level]
            when {
                preStepTexture.levelCount == 1 -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                useDirectLevel -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> filterTexture.setParameters(GLES20.GL_LINEAR)
            }

            val levelTexture = preStepTexture.textures[level]
            levelTexture.setSize(levelWidth, levelHeight)
            try {
                levelTexture.begin(true, 0)
                val configure = GlVirtualMipMapTexture.Info.POOL.obtain()
                configure.targetWidth = levelWidth
                configure.targetHeight = levelHeight

                // The border in full-resolution pixels for this level.
                val scaledBorderSize = levelBorderSize * levelScale
                configure.borderLeft = scaledBorderSize
                configure.borderTop = scaledBorderSize
                configure.borderRight = scaledBorderSize
                configure.borderBottom = scaledBorderSize

                configure.mipLevel = levelScale

                configure.relativeBorderTop = levelBorderSize.toFloat() / levelHeight
                configure.relativeBorderLeft = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderRight = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderBottom = levelBorderSize.toFloat() / levelHeight

                program.setUniformBorder(
                    configure.relativeBorderLeft,
                    configure.relativeBorderTop,
                    configure.relativeBorderRight,
                    configure.relativeBorderBottom
                )
                // The first-pass offset; the second pass uses (-0.5, 0.5).
                program.setUniformOffset(0.5f, 0.5f)
                program.setUniformImage(sourceVirtualMipMapTexture)
                program.draw()

                configure.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                levelTexture.end()
            }
        }

        // Fill the unused level slots with the info of the last level
        for (level in preStepTexture.levelCount until 8) {
            // Fills the remaining slots from the last rendered level.
            val lastLevel = (preStepTexture.levelCount - 1) * 4
            preStepTexture.levelInfo[level * 4] = preStepTexture.levelInfo[lastLevel]
            preStepTexture.levelInfo[level * 4 + 1] = preStepTexture.levelInfo[lastLevel + 1]
            preStepTexture.levelInfo[level * 4 + 2] = preStepTexture.levelInfo[lastLevel + 2]
            preStepTexture.levelInfo[level * 4 + 3] = preStepTexture.levelInfo[lastLevel + 3]
        }

        // Second pass: blur the pre-step result into the frame buffer
        val frameBuffer = frameBufferTexture
        try {
            frameBuffer.begin(true, 0)
            // The frame buffer pass reads the whole pre-step mip map without a border.
            program.setUniformBorder(0f, 0f, 0f, 0f)
            program.setUniformOffset(-0.5f, 0.5f)
            program.setUniformImage(preStepVirtualMipMapTexture)
            program.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBuffer.end()
        }
    }

    /**
     * Precondition: the same as renderLinearBlur. No rotation is applied, since only the center,
     * the area radius and the gradient length (width − radius) go to the program.
     */
    protected fun renderRadialBlur(radius: Float, regionRect: FloatRect, scaleContext: TransformedVector) {
        val radialX = scaleContext.sourceX
        val radialY = scaleContext.sourceY
        val radiusOfArea = scaleContext.sourceRadiusRaw
        val length = scaleContext.sourceWidthRaw - scaleContext.sourceRadiusRaw

        radialBlurProgram.setShaderOptions(
            samplingMode = GlVirtualMipMapTexture.SamplingMode.TEXTURE_CHOICE,
            mipMapLevels = sourceVirtualMipMapTexture.levelCount
        )
        val program = radialBlurProgram
        program.use()
        program.setTextureRegion(regionRect, tmpRect, sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)
        program.setUniformBlurRadius(radius)
        program.setUniformAreaRadius(radiusOfArea)
        program.setUniformGradientLength(length)
        // The center is taken unrotated from scaleContext, unlike the linear and mirrored methods.
        program.setUniformCenter(radialX, radialY)

        // First pass: blur every source level into the pre-step mip map
        val preStepTexture = preStepVirtualMipMapTexture
        val sourceWidth = sourceVirtualMipMapTexture.width
        val sourceHeight = sourceVirtualMipMapTexture.height
        val levelSize = sourceVirtualMipMapTexture.levelSize
        val levels = sourceVirtualMipMapTexture.levels
        preStepTexture.levelSize = levelSize
        preStepTexture.levels = levels
        preStepTexture.maxLevel = min(
            8,
            ceil(log2(max(((1 shl levels) * levelSize + max(sourceWidth, sourceHeight)) / (GlTexture.maxSize / 2.0), 1.0))).toInt() + 1
        )
        preStepTexture.width = sourceWidth
        preStepTexture.height = sourceHeight
        val useDirectFullResolution = levels > preStepTexture.levelCount

        for (level in 0 until preStepTexture.levelCount) {
            val levelScale = 1 shl level
            val useDirectLevel = useDirectFullResolution && level == preStepTexture.levelCount - 1
            val levelBorderSize = if (useDirectLevel) (1 shl (levels - level)) * levelSize else levelSize
            val padding = levelBorderSize * 2
            val levelWidth = max(padding + sourceWidth / levelScale, 1)
            val levelHeight = max(padding + sourceHeight / levelScale, 1)

            preStepTexture.levelInfo[level * 4] = levelWidth
            preStepTexture.levelInfo[level * 4 + 1] = levelHeight
            preStepTexture.levelInfo[level * 4 + 2] = levelBorderSize
            preStepTexture.levelInfo[level * 4 + 3] = padding

            val filterTexture = preStepTexture.textures[level]
            when {
                preStepTexture.levelCount == 1 -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                useDirectLevel -> filterTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> filterTexture.setParameters(GLES20.GL_LINEAR)
            }

            val levelTexture = preStepTexture.textures[level]
            levelTexture.setSize(levelWidth, levelHeight)
            try {
                levelTexture.begin(true, 0)
                val configure = GlVirtualMipMapTexture.Info.POOL.obtain()
                configure.targetWidth = levelWidth
                configure.targetHeight = levelHeight

                // The border in full-resolution pixels.
                val scaledBorderSize = levelBorderSize * levelScale
                configure.borderLeft = scaledBorderSize
                configure.borderTop = scaledBorderSize
                configure.borderRight = scaledBorderSize
                configure.borderBottom = scaledBorderSize

                configure.mipLevel = levelScale

                configure.relativeBorderTop = levelBorderSize.toFloat() / levelHeight
                configure.relativeBorderLeft = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderRight = levelBorderSize.toFloat() / levelWidth
                configure.relativeBorderBottom = levelBorderSize.toFloat() / levelHeight

                program.setUniformBorder(
                    configure.relativeBorderLeft,
                    configure.relativeBorderTop,
                    configure.relativeBorderRight,
                    configure.relativeBorderBottom
                )
                // Image and offset are set in the opposite order from the other methods. Both must
                // simply be set before draw().
                program.setUniformImage(sourceVirtualMipMapTexture)
                program.setUniformOffset(0.5f, 0.5f)
                program.draw()

                configure.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                levelTexture.end()
            }
        }

        // Fill the unused level slots with the info of the last level
        for (level in preStepTexture.levelCount until 8) {
            // Copies the last rendered level's info into the unused slots.
            val lastLevel = (preStepTexture.levelCount - 1) * 4
            preStepTexture.levelInfo[level * 4] = preStepTexture.levelInfo[lastLevel]
            preStepTexture.levelInfo[level * 4 + 1] = preStepTexture.levelInfo[lastLevel + 1]
            preStepTexture.levelInfo[level * 4 + 2] = preStepTexture.levelInfo[lastLevel + 2]
            preStepTexture.levelInfo[level * 4 + 3] = preStepTexture.levelInfo[lastLevel + 3]
        }

        // Second pass: blur the pre-step result into the frame buffer
        val frameBuffer = frameBufferTexture
        try {
            frameBuffer.begin(true, 0)
            // No border for the unpadded frame buffer.
            program.setUniformBorder(0f, 0f, 0f, 0f)
            program.setUniformImage(preStepVirtualMipMapTexture)
            program.setUniformOffset(-0.5f, 0.5f)
            program.draw()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            frameBuffer.end()
        }
    }

    /**
     * Fills sourceVirtualMipMapTexture with the requested region at several halved resolutions,
     * each padded by a border of surrounding image content. It then sizes frameBufferTexture to
     * match. Precondition: tmpRect holds the image rect. doOperation ignores the return value and
     * relies only on the member being filled.
     */
    @SuppressWarnings("ComplexMethod")
    private fun renderSourceMipMaps(requestSource: RenderRequest): GlVirtualMipMapTexture {
        // A single request copy is reused for every level. Each level overwrites its region and
        // level, and the copy is recycled after the loop.
        val request = RequestBuilder.obtain(requestSource)
        val shortestSide = Math.min(tmpRect.width(), tmpRect.height())
        // For example, a shortest side of 800 with scale 0.5 gives 800 / 0.5 / 20 = 80.
        val radius = shortestSide / requestSource.scale / 20

        var preScaleLevel = 5
        // With radius 80: log2(80 / 5) = 4, so 4 pre-scale levels. A radius of 5 gives 0.
        var maxPreScaleLevels = ceil(log2(radius / 5)).toInt()

        sourceVirtualMipMapTexture.scaleX = 1f
        sourceVirtualMipMapTexture.scaleY = 1f

        val sourceWidth = requestSource.width
        val sourceHeight = requestSource.height
        val region = requestSource.sourceRect

        // Preview uses one pre-scale level with levelSize 0, so no level gets a border or padding.
        if (requestSource.isPreview) {
            maxPreScaleLevels = 1
            preScaleLevel = 0
        }

        sourceVirtualMipMapTexture.apply {
            levelSize = preScaleLevel
            levels = maxPreScaleLevels
            // The same maxLevel formula as in the blur methods. For example, 4 levels, size 5 and
            // a 2000-pixel side with maxSize 4096 give (16×5 + 2000) / 2048 ≈ 1.02, log2 ≈ 0.02,
            // ceil 1, so 2.
            maxLevel = min(
                8,
                ceil(log2(max(((1 shl maxPreScaleLevels) * preScaleLevel + max(sourceWidth, sourceHeight)) / (GlTexture.maxSize / 2.0), 1.0))).toInt() + 1
            )

            width = sourceWidth
            height = sourceHeight
        }

        // True when more pre-scale levels are wanted than are rendered. The last rendered level
        // then takes the wider border of the missing ones.
        val useDirectFullResolution = maxPreScaleLevels > sourceVirtualMipMapTexture.levelCount

        // The ratio of region units to output pixels, used to grow the source rect. A 2000-wide
        // region rendered at width 1000 gives 2.
        sourceVirtualMipMapTexture.scaleX = region.width() / sourceWidth
        sourceVirtualMipMapTexture.scaleY = region.height() / sourceHeight

        for (level in 0 until sourceVirtualMipMapTexture.levelCount) {
            val levelScale = 1 shl level
            val useDirectLevel =
                useDirectFullResolution && level == sourceVirtualMipMapTexture.levelCount - 1

            // With 4 pre-scale levels, size 5 and a direct level at index 1: (1 shl 3) × 5 = 40.
            // Otherwise the border is 5.
            val levelBorderSize =
                if (useDirectLevel) (1 shl (maxPreScaleLevels - level)) * preScaleLevel
                else preScaleLevel

            val padding = levelBorderSize * 2

            // Padding on both sides plus the integer-halved size. The max of 1 keeps the size
            // positive when padding is 0 in preview.
            val levelImageWidth = max(padding + sourceWidth / levelScale, 1)
            val levelImageHeight = max(padding + sourceHeight / levelScale, 1)

            sourceVirtualMipMapTexture.levelInfo[level * 4] = levelImageWidth
            sourceVirtualMipMapTexture.levelInfo[level * 4 + 1] = levelImageHeight
            sourceVirtualMipMapTexture.levelInfo[level * 4 + 2] = levelBorderSize
            sourceVirtualMipMapTexture.levelInfo[level * 4 + 3] = padding

            // The same filtering rule as in the blur methods: mipmap linear for a lone level,
            // mipmap nearest for the direct last level, and linear otherwise.
            val glTexture = sourceVirtualMipMapTexture.textures[level]
            when {
                sourceVirtualMipMapTexture.levelCount == 1 -> glTexture.setParameters(
                    GLES20.GL_LINEAR_MIPMAP_LINEAR
                )
                useDirectLevel -> glTexture.setParameters(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                else -> glTexture.setParameters(GLES20.GL_LINEAR)
            }

            sourceVirtualMipMapTexture.textures[level].apply {
                setSize(levelImageWidth, levelImageHeight)

                // A failing level is only logged, so the remaining levels still render. end() in
                // finally keeps the next level's begin from starting with this texture still bound.
                try {
                    begin(true, 0)
                    val configure = GlVirtualMipMapTexture.Info.POOL.obtain()
                    configure.targetWidth = levelImageWidth
                    configure.targetHeight = levelImageHeight

                    // Borders are held in full-resolution pixels: border 5 at level 1 gives 10.
                    configure.borderLeft = levelBorderSize * levelScale
                    configure.borderTop = levelBorderSize * levelScale
                    configure.borderRight = levelBorderSize * levelScale
                    configure.borderBottom = levelBorderSize * levelScale

                    // levelScale (1, 2, 4 …) is passed to the request through setLevel below.
                    configure.mipLevel = levelScale

                    // These fields carry border-to-size ratios. For example, border 5 over height 2010
                    // gives ≈ 0.0025.
                    configure.relativeBorderTop = levelBorderSize.toFloat() / configure.targetHeight
                    configure.relativeBorderLeft = levelBorderSize.toFloat() / configure.targetWidth

                    configure.relativeBorderRight = levelBorderSize.toFloat() / configure.targetWidth
                    configure.relativeBorderBottom = levelBorderSize.toFloat() / configure.targetHeight

                    // The region is grown on each side by the border, converted to region units
                    // with scaleX/scaleY. For example, border 10 with scaleX 2 adds 20, so the
                    // padding is filled with real image content around the region.
                    configure.sourceRect.setDestination(region)
                    configure.sourceRect.growBy(
                        configure.borderLeft * sourceVirtualMipMapTexture.scaleX,
                        configure.borderTop * sourceVirtualMipMapTexture.scaleY,
                        configure.borderRight * sourceVirtualMipMapTexture.scaleX,
                        configure.borderBottom * sourceVirtualMipMapTexture.scaleY
                    )

                    // Each level fetches the source separately for its own grown region and level.
                    val texture = requestSourceAsTexture(
                        request.setRegion(configure.sourceRect).setLevel(configure.mipLevel)
                    )

                    // The fetched texture is drawn into the level texture that is currently bound,
                    // using the mip map's own rect and program. begin and end pair around the
                    // draw.
                    val rect = sourceVirtualMipMapTexture.rect
                    val program = sourceVirtualMipMapTexture.program
                    rect.begin(program)
                    program.setTexture(texture)
                    rect.draw()
                    rect.end()

                    configure.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    end()
                }
            }
        }

        // Fill the unused level slots with the info of the last level
        for (level in sourceVirtualMipMapTexture.levelCount until 8) {
            // Slots past the rendered level count get a copy of the last rendered level, so all
            // eight entries are set.
            sourceVirtualMipMapTexture.levelInfo[level * 4] =
                    sourceVirtualMipMapTexture.levelInfo[(sourceVirtualMipMapTexture.levelCount - 1) * 4]
            sourceVirtualMipMapTexture.levelInfo[level * 4 + 1] =
                    sourceVirtualMipMapTexture.levelInfo[(sourceVirtualMipMapTexture.levelCount - 1) * 4 + 1]
            sourceVirtualMipMapTexture.levelInfo[level * 4 + 2] =
                    sourceVirtualMipMapTexture.levelInfo[(sourceVirtualMipMapTexture.levelCount - 1) * 4 + 2]
            sourceVirtualMipMapTexture.levelInfo[level * 4 + 3] =
                    sourceVirtualMipMapTexture.levelInfo[(sourceVirtualMipMapTexture.levelCount - 1) * 4 + 3]
        }

        request.recycle()

        // This must happen before a blur method's second pass renders into the frame buffer, which
        // is why doOperation calls this method first.
        frameBufferTexture.setSize(sourceVirtualMipMapTexture.width, sourceVirtualMipMapTexture.height)

        return sourceVirtualMipMapTexture
    }

    companion object
}
