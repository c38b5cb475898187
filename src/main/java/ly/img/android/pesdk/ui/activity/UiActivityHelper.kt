package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import app.videoclip.EditorResult
import ly.img.android.Product
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider

/**
 * Base of the editor's activity: [prepareActivity] builds the session's [StateHandler] from the
 * [SettingsList] that the launch Intent carries (a new one for the app's product when it carries
 * none), reads where the result goes and loads the source.
 */
open class UiActivityHelper : AppCompatActivity(), StateHandlerProvider {

    private lateinit var handler: StateHandler

    override val stateHandler: StateHandler
        get() = handler

    /** When set, the result is sent as a broadcast with this action instead of an activity result. */
    var resultBroadcastAction: String? = null
        private set

    /** The permission that a receiver of the result broadcast must hold, if any. */
    var resultBroadcastPermission: String? = null
        private set

    @Suppress("DEPRECATION")
    protected open fun prepareActivity() {
        val settingsList = intent.getParcelableExtra<SettingsList>(EditorResult.ExtraNames.settingsListExtra)
        handler = if (settingsList != null) StateHandler(this, settingsList) else StateHandler(this)
        resultBroadcastAction = intent.getStringExtra(RESULT_BROADCAST_ACTION)
        resultBroadcastPermission = intent.getStringExtra(RESULT_BROADCAST_PERMISSION)
        handler[LoadState::class].load()
    }

    /** The product of this editing session. */
    open fun getDefaultProduct(): Product = stateHandler.product

    companion object {
        const val RESULT_BROADCAST_ACTION = "RESULT_BROADCAST_ACTION"
        const val RESULT_BROADCAST_PERMISSION = "RESULT_BROADCAST_PERMISSION"

        /**
         * An inflater for the views of [context], themed by the style that [defStyleAttr] names in
         * its theme (or plain when it names none).
         */
        @JvmStatic
        fun getLayoutInflater(context: Context, defStyleAttr: Int): LayoutInflater {
            val style = TypedValue()
            val themed = if (defStyleAttr != 0 && context.theme.resolveAttribute(defStyleAttr, style, true)) {
                ContextThemeWrapper(context, style.resourceId)
            } else {
                context
            }
            return LayoutInflater.from(themed)
        }
    }
}
