/*
 * The README's start: the host's part for EditorActivity, with Robolectric as the Android host.
 * Run only when asked: mvn -B -ntp -Pstart test -Dphoto=PATH [-Dconfig=JSON] [-Dpress=accept|back] [-Dscreenshot=PNG]
 * (a relative path is taken from the repository's root).
 */
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.videoclip.EditorResult
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.views.EditorPreview
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.sdk.config.ConfigLoader
import ly.img.android.serializer._3.type.IMGLYJsonReader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs under Robolectric with its native graphics mode, so drawing the decor view into a Bitmap
 * produces real pixels for the screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartEditor {
    /**
     * An absolute path is kept as is. A relative one is resolved against the parent of the working
     * directory: with user.dir at /work/examples, "photos/a.jpg" becomes /work/photos/a.jpg.
     */
    private fun fromRoot(path: String) = File(path).let { if (it.isAbsolute) it else File(File(System.getProperty("user.dir")).parentFile, path) }

    /** Lets the main thread and the GL thread work for up to [seconds], until [done]. */
    private fun settle(seconds: Int = 10, done: () -> Boolean = { false }) {
        // Polls 20 times a second: 10 seconds means 200 rounds of idling the main looper and then
        // sleeping 50 ms. With the default done, which is always false, it waits the full time.
        for (wait in 0 until seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The sleep leaves time for work on other threads, such as rendering, that the looper
            // idle does not run.
            Thread.sleep(50)
        }
    }

    /**
     * Collects the non-blank texts of visible TextViews, depth first. A hidden group is skipped
     * along with all of its children.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        // A missing -Dphoto stops the run with this message.
        val photo = fromRoot(checkNotNull(System.getProperty("photo")) { "give the photo: -Dphoto=PATH" })
        check(photo.isFile) { "no photo at $photo" }
        val settingsList = SettingsList().apply { getOrCreateSettings(LoadSettings::class.java).source = Uri.fromFile(photo) }
        // the embedding app's configuration (a JSON object), applied before the editor starts
        System.getProperty("config")?.let { ConfigLoader.readConfiguration(IMGLYJsonReader.readJson(fromRoot(it))).applyOn(settingsList) }
        // setup() drives the activity through create, start and resume until it is visible. The
        // settings list reaches it only through the intent extra.
        val editor = Robolectric.buildActivity(EditorActivity::class.java, Intent().putExtra(EditorResult.ExtraNames.settingsListExtra, settingsList)).setup()
        val activity = editor.get()
        val preview = activity.findViewById<EditorPreview>(ly.img.android.R.id.ly_img_editor_preview_view_id_internal)
        // The fake surface holder reports a surface only when told to. This tells the preview that
        // its surface has the view's laid-out size.
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(1, preview.width, preview.height)
        // Waits up to 10 seconds for the editor to show its first preview.
        settle { activity.stateHandler[EditorShowState::class].readyAndPreviewed }

        // Prints the visible texts, the main menu's tool ids and the active panel's class name,
        // which is null when no panel is open.
        fun show() {
            val window = activity.window.decorView
            println("screen shows: ${texts(window)}")
            println("main menu's tools: ${activity.stateHandler[UiConfigMainMenu::class].toolList.map { it.toolId }}")
            println("tool in use: ${activity.stateHandler[UiStateMenu::class].activePanel?.javaClass?.simpleName}")
        }
        println("editor on $photo, image ${activity.stateHandler[EditorShowState::class].getImageRect()}")
        show()

        // Any other value, or none, presses nothing.
        when (System.getProperty("press")) {
            "accept" -> activity.stateHandler[UiStateMenu::class].onAcceptClicked()
            "back" -> activity.onBackPressed()
        }
        // Waits up to 30 seconds for the activity to finish. Without a press it normally waits the
        // whole time.
        settle(30) { activity.isFinishing }
        if (System.getProperty("press") != null) show()
        // The result intent is null unless the activity set one.
        val result = shadowOf(activity).resultIntent
        // Codes other than OK and CANCELED are printed as their number.
        println("finished: ${activity.isFinishing}, result: ${shadowOf(activity).resultCode.let { if (it == Activity.RESULT_OK) "RESULT_OK" else if (it == Activity.RESULT_CANCELED) "RESULT_CANCELED" else "$it" }}")
        result?.let { println("source ${it.getParcelableExtra<Uri>(EditorResult.ExtraNames.sourceUriExtra)}, result ${it.getParcelableExtra<Uri>(EditorResult.ExtraNames.resultUriExtra)}") }

        System.getProperty("screenshot")?.let { path ->
            val window = activity.window.decorView
            // createBitmap rejects a zero width or height, so this needs the window to be laid out
            // already.
            val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(shot))
            // PNG is lossless, so the quality of 100 is ignored. The file is overwritten, and its
            // folder must already exist.
            fromRoot(path).outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${fromRoot(path)}")
        }
        // Takes the activity down through the rest of its lifecycle, in order.
        editor.pause().stop().destroy()
    }
}
