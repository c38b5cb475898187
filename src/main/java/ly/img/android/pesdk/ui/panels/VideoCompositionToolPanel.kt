/*
 * The panel builds a library row once at attach, and showClips rebuilds the composition row from
 * VideoCompositionSettings after every change. Library clips come from UiConfigComposition's
 * videoLibrary, followed by the video clips in UiConfigVideoLibrary's lists; folder items are
 * opened one level deep, and items that are not clips are dropped. Each button is labelled with
 * the last path segment of the clip source's URI or, without a URI, its resource id.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.Keep
import app.videoclip.VideoClip
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import model.FolderItem
import resources.R

/**
 * The composition tool: a click on a clip of UiConfigComposition's library adds it to the
 * composition; in the composition's row, a click moves a clip one place to the front and a long
 * click removes it.
 */
open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val composition = stateHandler[VideoCompositionSettings::class]
    private val uiConfig = stateHandler[UiConfigComposition::class]
    /**
     * Null until onAttached finds the row; before that, showClips does nothing.
     */
    private var clipList: ViewGroup? = null

    override fun getLayoutResource() = R.layout.imgly_panel_tool_composition

    override fun getHistorySettings(): Array<Class<VideoCompositionSettings>> = arrayOf(VideoCompositionSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val library = panelView.findViewById<ViewGroup>(R.id.videoLibraryList)
        // the clips that the app gave, then those of the configured library's categories
        val configured = stateHandler[UiConfigVideoLibrary::class].videoClipLists
            .flatMap { (it as? FolderItem)?.getItemList() ?: listOf(it) }.mapNotNull { (it as? VideoClipItem)?.clip }
        (uiConfig.videoLibrary + configured).forEach { clip ->
            library.addView(clipButton(context, clip).apply {
                setOnClickListener {
                    composition.addVideo(clip)
                    // The composition row is redrawn after each add, so its buttons and their
                    // indices match composition.videos.
                    showClips()
                }
            })
        }
        clipList = panelView.findViewById(R.id.videoClipList)
        showClips()
    }

    private fun showClips() {
        val clipList = clipList ?: return
        // All buttons are rebuilt because each listener captures its index; an old button would
        // move or remove the clip at an index that no longer matches.
        clipList.removeAllViews()
        composition.videos.forEachIndexed { index, clip ->
            clipList.addView(clipButton(clipList.context, clip).apply {
                setOnClickListener {
                    // The clip at index 0 does not move, but the row is still redrawn. For
                    // example, a click at index 2 moves that clip to index 1.
                    if (index > 0) composition.moveVideo(index, index - 1)
                    showClips()
                }
                setOnLongClickListener {
                    composition.removeVideo(index)
                    showClips()
                    // Returning true marks the long click as consumed.
                    true
                }
            })
        }
    }

    private fun clipButton(context: Context, clip: VideoClip) = Button(context).apply {
        // For example, a URI ending in /clips/beach.mp4 gives the label "beach.mp4".
        text = clip.videoSource.uri?.lastPathSegment ?: clip.videoSource.resourceId.toString()
    }
}
