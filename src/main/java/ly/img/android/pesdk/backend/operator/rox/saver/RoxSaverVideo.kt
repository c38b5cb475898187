package ly.img.android.pesdk.backend.operator.rox.saver

/**
 * Stand-in for the video saver (encoding the export to a video file), which is not built here.
 * It has no constructor that RoxSaveOperation can find, so a video source falls back to the PNG
 * saver there.
 */
internal class RoxSaverVideo private constructor()
