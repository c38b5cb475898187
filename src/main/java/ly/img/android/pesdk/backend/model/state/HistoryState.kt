package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Undo and redo of the revertible settings, on separate levels (the editor's, a tool's own...):
 * [save] keeps their values as a step to go back to.
 */
class HistoryState : ImglyState() {

    private val undoSteps = HashMap<Int, ArrayDeque<List<ImglySettings.ListItem>>>()
    private val redoSteps = HashMap<Int, ArrayDeque<List<ImglySettings.ListItem>>>()

    private fun undoSteps(level: Int) = undoSteps.getOrPut(level) { ArrayDeque() }

    private fun redoSteps(level: Int) = redoSteps.getOrPut(level) { ArrayDeque() }

    private fun currentValues() = settingsList.models.filterIsInstance<ImglySettings>().filter { it.revertible }.map { ImglySettings.ListItem(it) }

    /** Keeps the current values as the step that [undo] goes back to; the redo steps end. */
    @Synchronized
    fun save(level: Int) {
        undoSteps(level).addLast(currentValues())
        redoSteps(level).clear()
        notifyChanged("HistoryState.HISTORY_CREATED")
    }

    @Synchronized
    fun undo(level: Int) = step(undoSteps(level), redoSteps(level), "HistoryState.UNDO")

    @Synchronized
    fun redo(level: Int) = step(redoSteps(level), undoSteps(level), "HistoryState.REDO")

    private fun step(from: ArrayDeque<List<ImglySettings.ListItem>>, to: ArrayDeque<List<ImglySettings.ListItem>>, event: String) {
        val values = from.removeLastOrNull() ?: return
        to.addLast(currentValues())
        values.forEach { it.restore() }
        notifyChanged(event)
    }

    fun canUndo(level: Int) = undoSteps(level).isNotEmpty()

    fun canRedo(level: Int) = redoSteps(level).isNotEmpty()
}
