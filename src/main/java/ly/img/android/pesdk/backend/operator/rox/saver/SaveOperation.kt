package ly.img.android.pesdk.backend.operator.rox.saver

/**
 * The saver of a running export, by the name that EditorSaveState keeps it under.
 */
internal typealias SaveOperation = AbstractRoxSaver
