/*
 * Provides the base for one cached render step in a pull-based pipeline, where each step asks its
 * predecessor for its source. Each instance is linked both ways into a preview chain and an export
 * chain, and the next-link setters fill in the back links. render(Boolean) jumps to the tail of
 * its chain and renders it with a fresh request; that tail's doOperation pulls sources backward
 * through the requestSource methods. Preview results are cached and reused until the step, any
 * predecessor or the request changes. Setup-delegated properties and setup() run lazily on the
 * first render after creation or release.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import ly.img.android.AppContext
import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import render.Answer
import render.Cache
import render.RenderRequest
import render.RenderResult
import render.RequestBuilder
import render.SourceRequest
import ly.img.android.opengl.textures.GlTexture
import kotlin.reflect.KProperty

abstract class RoxOperation protected constructor() : GlOperation(), StateHandlerOwner {

  protected var isDirty: Boolean = true
  protected var canCache: Boolean = true
    get() = field && prevOperation?.canCache ?: true
  protected var cache: Cache = Cache.create()
  protected var cachedRequest: RequestBuilder = RequestBuilder.obtain()

  protected var needSetup: Boolean = true
    private set
  private val sourceTextureId: Int = -1
  private var callback: OperationCallback? = null

  private var prevOperation: RoxOperation? = null
  var nextOperation: RoxOperation? = null
    set(value) {
      value?.prevOperation = this
      field = value
    }


  private var prevExportOperation: RoxOperation? = null
  var nextExportOperation: RoxOperation? = null
    set(value) {
      value?.prevExportOperation = this
      field = value
    }

  // Screen density
  protected val uiDensity = AppContext.getAppResources().displayMetrics.density
  var isHeadlessRendered = false

  /**
   * Walks backward along the preview chain only. For example, factors 1.0, 2.5 and 1.5 give 2.5.
   */
  protected val necessaryMemory: Float
    get() {
      var maxMemory = 0f
      var operationMemory: RoxOperation? = this
      while (operationMemory != null) {
        maxMemory = Math.max(maxMemory, operationMemory.estimatedMemoryConsumptionFactor)
        operationMemory = operationMemory.prevOperation
      }
      return maxMemory
    }

  /**
   * Memory factor this operation needs; [necessaryMemory] is the maximum of this value along the chain.
   */
  protected abstract val estimatedMemoryConsumptionFactor: Float

  protected object Uninitialized

  /**
   * Property delegate whose initializer is deferred: it adds itself to setupBlocks on
   * construction, and it holds Uninitialized until render calls runInitializer before setup().
   */
  protected inner class SetupInit<T : Any>(private val initializer: () -> T) {

    private var value: Any? = Uninitialized

    init {
      setupBlocks.add(this)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return requireValue()
    }

    @Suppress("UNCHECKED_CAST")
    fun requireValue(): T {
      return value as T
    }

    fun runInitializer() {
      value = initializer()
    }

    override fun toString(): String = requireValue().toString()

  }

  private val setupBlocks = mutableListOf<SetupInit<*>>()

  override lateinit var stateHandler: StateHandler
  protected abstract fun setup()

  /**
   * Forces the next render to rerun the setup initializers and setup() and to recompute instead of
   * reusing the cache.
   */
  override fun onRelease() {
    needSetup = true
    isDirty = true
  }

  open fun onOperatorReleased() {

  }

  /**
   * Recomputes on any of these: caching is disabled upstream, the step is flagged dirty, the
   * request is an export (exports never use the cache), nothing is cached, the request differs
   * from the cached one, or a preview predecessor is dirty for this request.
   */
  protected open fun isDirtyFor(requested: RenderRequest): Boolean {
    return !canCache ||
      isDirty ||
      !requested.isPreview() ||
      cache.isEmpty() ||
      cachedRequest != requested ||
      prevOperation?.isDirtyFor(requested) ?: false
  }

  protected fun hasPrevOperation(requestExport: Boolean): Boolean {
    return  !requestExport && prevOperation != null ||
      requestExport && prevExportOperation != null
  }

  protected open fun render(requested: RenderRequest): RenderResult {
    if (needSetup) {
      needSetup = false

      // Init setup properties
      for (initBlock in setupBlocks) {
        initBlock.runInitializer()
      }
      this.setup()
    }

    val requestCache: Cache = Cache.create()
    // isDirty is cleared before doOperation, so a flagAsDirty raised during the operation keeps
    // the step dirty for the next render.
    if (isDirtyFor(requested)) {
      isDirty = false
      doOperation(requested, requestCache)

      // Only preview results are stored, together with a copy of the request, for the comparison
      // in isDirtyFor.
      if (canCache && requested.isPreview()) {
        cache.copyFrom(requestCache)
        cachedRequest.setRequestSource(requested)
      }

    } else {
      // The caller owns the returned cache object and recycles it, as render(Boolean) does.
      requestCache.copyFrom(cache)
    }
    return  requestCache
  }

  protected abstract fun doOperation(requested: RenderRequest, result: RenderResult)

  protected open fun requestSourceAnswer(sourceRequest: SourceRequest): Answer {

    val requested = sourceRequest.getRequest()

    // The request's preview flag picks which chain's predecessor supplies the source.
    val prevOperation = if (requested.isPreview()) prevOperation else prevExportOperation

    return (
      prevOperation?.render(requested)?.answer()
        ?: /**
       * "Debug" warning for rox operations:
       *
       * This should only happen if a rox operation uses a source only provided
       * by previous operations but there is no previous operation.
       * For example if an adjustment operation uses its own source without a source generator before
       * or request the source of a previous operation not before that operation.
       */
      run {
        // After logging, the fallback renders through the preview predecessor with !!, so it
        // throws when that is null.
        Log.e("Error", "Missing previous operation for \"" + this.javaClass.simpleName + "\", please specify a start operation e.g. a loader or a content generator")
        this.prevOperation!!.render(requested).answer()
      }
      )

  }

  open fun requestSourceAsBitmap(sourceRequest: SourceRequest): Bitmap {
    val answer = requestSourceAnswer(sourceRequest)
    val bitmap = answer.bitmap()
    // The answer is recycled once its bitmap is taken, and the same holds in the texture variants
    // below.
    answer.recycle()
    return bitmap
  }

  open fun requestSourceAsTexture(sourceRequest: SourceRequest): GlTexture {
    val answer = requestSourceAnswer(sourceRequest)
    val texture = answer.texture()
    answer.recycle()
    return texture
  }

  open fun requestSourceAsTextureIfDone(sourceRequest: SourceRequest): GlTexture? {
    val answer = requestSourceAnswer(sourceRequest)
    // Returns a texture only when the answer reports it is done; requestSourceAsTextureOrNull
    // accepts any status other than None.
    val texture = if (answer.isDone()) {
      answer.texture()
    } else null
    answer.recycle()
    return texture
  }

  open fun requestSourceAsTextureOrNull(sourceRequest: SourceRequest): GlTexture? {
    val answer = requestSourceAnswer(sourceRequest)
    val texture = if (answer.status() != Answer.Status.None) {
      answer.texture()
    } else null
    answer.recycle()
    return texture
  }


  // For overwriting if needed
  open fun flagAsDirty() {
    isDirty = true
    // When this step belongs to an OperatorChain, the chain forwards this to its listener.
    if (callback != null) {
      callback!!.onOperationDirty(this)
    }
  }

  /**
   * Follows nextOperation until it is null; lastAtExport does the same over the export links.
   */
  fun last() : RoxOperation{
    var operation : RoxOperation = this
    while (true) {
      operation = operation.nextOperation ?: return operation
    }
  }

  fun lastAtExport() : RoxOperation{
    var operation : RoxOperation = this
    while (true) {
      operation = operation.nextExportOperation ?: return operation
    }
  }

  fun setCallback(callback: OperationCallback) {
    this.callback = callback
  }

  override fun toString(): String {
    return "RoxOperation{id=${this.javaClass.name}}"
  }

  interface OperationCallback {
    fun onOperationDirty(operation: RoxOperation)
  }


  fun sourceTextureAsRequested(dependOn: RenderRequest): GlTexture {
    val request = RequestBuilder.obtain(dependOn)
    val texture = requestSourceAsTexture(request)
    request.recycle()
    return texture
  }

  protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): GlTexture? {
    // Returns null without rendering anything when the chain matching the request, preview or
    // export, has no predecessor.
    if (!hasPrevOperation(!dependOn.isPreview())) {
      return null
    }
    val request = RequestBuilder.obtain(dependOn)
    val texture = requestSourceAsTextureOrNull(request)
    request.recycle()
    return texture
  }

  fun requestSourceAsTexture(dependOn: RenderRequest, block: SourceRequest.() -> Unit): GlTexture {
    val request = RequestBuilder.obtain(dependOn)
    block(request)
    val texture = requestSourceAsTexture(request)
    request.recycle()
    return texture
  }

  /**
   * Rendering is pulled from the tail. For a chain A to B to C, A.render(true) calls
   * C.render(true); C has no successor, so it builds a preview request, and its doOperation pulls
   * B, which pulls A.
   */
  fun render(preview: Boolean) {
    val renderFirst =
      if (preview) {
        nextOperation != null
      } else {
        nextExportOperation != null
      }

    if (renderFirst) {
      if (preview) {
        last().render(true)
      } else {
        lastAtExport().render(false)
      }
    } else {
      // The request and the result are recycled here, because nothing else keeps them.
      val request = RequestBuilder.obtain()
      request.isPreview = preview
      render(request).recycle()
      request.recycle()
    }
  }

}
