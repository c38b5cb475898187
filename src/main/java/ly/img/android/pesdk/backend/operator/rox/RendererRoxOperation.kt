package ly.img.android.pesdk.backend.operator.rox

/**
 * The operations that render the image with GL: every operation of the chain, so that the export
 * without a view (EditorSaveState.rendererOperations) renders through the same chain as the editor.
 */
typealias RendererRoxOperation = RoxGlOperation
