package ly.img.android.pesdk.utils

/**
 * The editor's background work as a whole: [pause] tells it that the editor left the screen.
 */
class BackgroundTasks private constructor() {

    @Volatile
    var isPaused = false
        private set

    fun pause() {
        isPaused = true
    }

    companion object {
        private val instance = BackgroundTasks()

        @JvmStatic
        fun getInstance() = instance
    }
}
