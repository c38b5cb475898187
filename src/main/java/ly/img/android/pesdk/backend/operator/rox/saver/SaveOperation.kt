package ly.img.android.pesdk.backend.operator.rox.saver

/**
 * The saver of a running export: EditorSaveState keeps it while the save operation renders the
 * export, chunk by chunk.
 */
interface SaveOperation
