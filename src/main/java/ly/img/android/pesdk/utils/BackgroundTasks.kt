package ly.img.android.pesdk.utils

/**
 * The editor's background work as a whole: [pause] tells it that the editor left the screen, [resume] that it is back.
 */
class BackgroundTasks private constructor() {

    @Volatile
    var isPaused = false
        private set

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    companion object {
        private val instance = BackgroundTasks()

        @JvmStatic
        fun getInstance() = instance
    }
}
