package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Whether an export runs: views follow its events, the caller of a headless export its listener.
 */
class ProgressState : ImglyState() {
    fun interface ProgressChangeListener {
        fun onExportStateChanged(isExporting: Boolean)
    }

    private var listener: ProgressChangeListener? = null

    fun setListener(listener: ProgressChangeListener?) {
        this.listener = listener
    }

    fun notifyExportStart() = setExporting(true, "ProgressState.EXPORT_START")

    fun notifyExportFinish() = setExporting(false, "ProgressState.EXPORT_FINISH")

    private fun setExporting(exporting: Boolean, event: String) {
        listener?.onExportStateChanged(exporting)
        notifyChanged(event)
    }
}
