package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import ly.img.android.opengl.egl.GlThread
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock

/**
 * Main-thread posting, one background worker queue and named restartable threads.
 */
object ThreadUtils {
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
  private val worker = Worker()
  private val threadLock = ReentrantLock()

  @JvmStatic fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

  /** Posts [runnable] to the main looper, also when called on the main thread. */
  @JvmStatic fun runOnMainThread(runnable: Runnable) {
    mainHandler.post(runnable)
  }

  /** Runs [block] on the main thread and waits for its result. */
  @JvmStatic fun <T> runOnMainThreadSync(block: () -> T): T {
    if (isMainThread()) return block()
    val task = FutureTask(block)
    mainHandler.post(task)
    return task.get()
  }

  @JvmStatic fun getWorker() = worker

  /** Keeps the worker thread alive, even while its queue is empty, until the paired [release]. */
  @JvmStatic fun prepare() = worker.hold(1)

  @JvmStatic fun release() = worker.hold(-1)

  /** Holds the thread lock for the calling thread; a second holder waits for [unlockThread]. */
  @JvmStatic fun lockThread() = threadLock.lock()

  @JvmStatic fun unlockThread() = threadLock.unlock()

  private var glThread: GlThread? = null
  private var glThreadHolders = 0

  /** The GL thread of the editor's views while one holds it, else null. */
  @JvmStatic fun getGlThread() = glThread

  /** Holds the views' GL thread, which the first holder starts, until the paired [releaseGlThread]. */
  @JvmStatic @Synchronized fun acquireGlThread(): GlThread {
    glThreadHolders++
    return glThread ?: GlThread().also {
      glThread = it
      it.start()
    }
  }

  /** The last holder's release ends the GL thread, once the events queued on it have run. */
  @JvmStatic @Synchronized fun releaseGlThread() {
    if (--glThreadHolders == 0) {
      glThread?.quit()
      glThread = null
    }
  }

  /** A task for the main thread. */
  abstract class ThreadUtilsRunnable : Runnable {
    fun post() = runOnMainThread(this)
  }

  /** A named task for the worker queue. */
  abstract class WorkerRunnable(val name: String) : Runnable {
    fun execute() = worker.addTask(this)
  }

  /**
   * Runs the tasks one after another, in the order they were added, on one background thread.
   * The thread ends when the queue is empty and nothing holds it, and a new task starts it again.
   */
  class Worker internal constructor() {
    private val queue = LinkedBlockingQueue<WorkerRunnable>()
    private var thread: Thread? = null
    private var holders = 0

    @Synchronized fun addTask(task: WorkerRunnable) {
      queue.add(task)
      startThread()
    }

    @Synchronized internal fun hold(change: Int) {
      holders += change
      // The last release wakes the thread that waits for a task, so that it ends.
      if (holders > 0) startThread() else if (thread != null) queue.add(wakeUp)
    }

    private val wakeUp = object : WorkerRunnable("wake up") {
      override fun run() {}
    }

    private fun startThread() {
      if (thread == null) thread = Thread(::runTasks, "ThreadUtils worker").apply { start() }
    }

    private fun runTasks() {
      try {
        while (true) {
          val task = synchronized(this) {
            queue.poll() ?: if (holders > 0) null else {
              thread = null
              return
            }
          } ?: queue.take()
          task.run()
        }
      } catch (e: Throwable) {
        // A task that fails ends this thread, not the queue: a new thread runs the tasks after it.
        synchronized(this) {
          thread = null
          startThread()
        }
        throw e
      }
    }
  }

  /**
   * A task that runs on its own thread named [name]; [start] does nothing while it runs, and
   * [restart] then runs it once more after the current run.
   */
  abstract class NamedThread(val name: String) : Runnable {
    private var thread: Thread? = null
    private var runAgain = false

    @Synchronized fun start() {
      if (thread == null) thread = Thread(::runLoop, name).apply { start() }
    }

    @Synchronized fun restart() {
      if (thread != null) runAgain = true else start()
    }

    private fun runLoop() {
      do {
        run()
      } while (synchronized(this) {
          runAgain.also { if (it) runAgain = false else thread = null }
        })
    }
  }
}
