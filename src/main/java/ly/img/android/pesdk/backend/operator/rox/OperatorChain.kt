/*
 * Builds and drives two linked pipelines of RoxOperation objects, one for on-screen preview and
 * one for export, which draw on a shared pool of operation instances. setOperations and
 * setExportOperations rebuild a pipeline from a list of classes, and render starts the head of the
 * selected pipeline. A dirty flag on any operation reaches the listener through onOperationDirty,
 * and onRelease frees the GL resources and state registrations of every pooled operation.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlOperation
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class OperatorChain(val stateHandler: StateHandler, private val headless: Boolean) : GlOperation(), RoxOperation.OperationCallback {

  private var listener: OperatorListener? = null

  /**
   * One instance per class, reused across both pipelines and across rebuilds, so an operation
   * keeps its state and registration when the chain changes.
   */
  private val operations = mutableMapOf<Class<out RoxOperation>, RoxOperation>()

  private var firstOperation: RoxOperation? = null
  private var firstExportOperation: RoxOperation? = null

  /**
   * Creates an instance only on first use through its no-argument constructor, then wires in the
   * state handler, the dirty callback and the headless flag before registering it.
   */
  private fun instantiateOperation(operationClass: Class<out RoxOperation>): RoxOperation {
    return operations[operationClass] ?: run {
      val newOperation = operationClass.newInstance()
      newOperation.initStateHandler(stateHandler)
      newOperation.setCallback(this)
      newOperation.isHeadlessRendered = isHeadless()
      stateHandler.register(newOperation)
      operations[operationClass] = newOperation
      newOperation
    }
  }

  /**
   * Appends to the tail by walking from the head; reassigning operation to the old head makes the
   * head line keep the current head, so the head changes only when the pipeline was empty.
   */
  private fun insertOperation(newOperation: RoxOperation, isUsedForExport: Boolean) {
    var operation: RoxOperation = newOperation
    if (isUsedForExport) {
      firstExportOperation?.let {
        it.lastAtExport().nextExportOperation = operation
        operation = it
      }
      firstExportOperation = operation
    } else {
      firstOperation?.let {
        it.last().nextOperation = operation
        operation = it
      }
      firstOperation = operation
    }
  }


  /**
   * Only the head is cleared, then the classes are appended in the given order, so the first class
   * becomes the new head.
   */
  private fun replaceChain(vararg classes: Class<out RoxOperation>, isUsedForExport: Boolean) {
    if (isUsedForExport) {
      firstExportOperation = null
    } else {
      firstOperation = null
    }

    classes.forEach {
      insertOperation(instantiateOperation(it), isUsedForExport)
    }
  }

  override fun onOperationDirty(operation: RoxOperation) {
    listener?.onFinished()
  }

  fun isHeadless() = headless

  fun setListener(listener: OperatorListener?) {
    this.listener = listener
  }

  fun setExportOperations(vararg classes: Class<out RoxOperation>) {
    replaceChain(*classes, isUsedForExport = true)
  }

  fun setOperations(vararg classes: Class<out RoxOperation>) {
    replaceChain(*classes, isUsedForExport = false)
  }

  override fun onRebound() {
    super.onRebound()
    operations.forEach {
      stateHandler.register(it.value)
    }
  }

  override fun onRelease() {
    // GL resources must be freed on the GL thread: this runs inline when already on it, otherwise
    // it is queued, so it may run after the unregistering below.
    if (Thread.currentThread() is GlThread) {
      operations.forEach {
        it.value.releaseGlContext()
      }
    } else {
      ThreadUtils.getGlThread()?.queueEvent {
        operations.forEach {
          it.value.releaseGlContext()
        }
      }
    }

    operations.forEach {
      it.value.onOperatorReleased()
      stateHandler.unregister(it.value)
    }
  }

  fun render(onScreen: Boolean) {
    // RoxOperation.render(Boolean) returns Unit, so rendered is null only when the selected
    // pipeline has no head.
    val rendered = if (onScreen) firstOperation?.render(true) else firstExportOperation?.render(false)
    if (rendered == null) {
      throw RuntimeException("Operator can't render, because it has no Operations")
    }
  }

  interface OperatorListener {
    fun onFinished()
  }
}
