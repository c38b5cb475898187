/*
 * Updates TransformSettings from the LoadState: when LoadState.SOURCE_INFO fires,
 * onLoadStateChanged is called on the main thread with the current LoadState. add registers the
 * model and, if initStates contains that event name, posts the same call to the main thread once,
 * so the first update and later source changes share one path. No synchronous or worker-thread
 * events are declared.
 */
package editor.state.sync;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class TransformSettingsManager extends StateEventHandler implements
    $EventCall_LoadState_SOURCE_INFO.MainThread <TransformSettings>
{
    /**
     * new String[0] gives an empty list, not null; only the main-thread list has an entry.
     */
    private static final String[] synchronyEventNames = new String[0];
    private static final String[] mainThreadEventNames = new String[] {
        "LoadState.SOURCE_INFO"
    };
    private static final String[] workerThreadEventNames = new String[0];

    @Override
    public synchronized void add(Object stateModel) {
        // Any other model type fails this cast with ClassCastException; the local is final so the
        // posted Runnable can capture it.
        final TransformSettings transformSettings = (TransformSettings) stateModel;
        super.add(transformSettings);

        if (initStates.contains("LoadState.SOURCE_INFO")) {
            // The event is listed as main-thread, so the initial onLoadStateChanged call is posted
            // there too instead of running on the caller's thread inside the synchronized add.
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
                @Override
                public void run() {
                    transformSettings.onLoadStateChanged(getStateModel(LoadState.class));
                }
            });
        }
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public String[] getSynchronyEventNames() {
        return synchronyEventNames;
    }

    @Override
    public String[] getWorkerThreadEventNames() {
        return workerThreadEventNames;
    }

    /**
     * forced is ignored; each source-info event re-reads the current LoadState.
     */
    @Override
    public void $callMainThreadEvent_LoadState_SOURCE_INFO(TransformSettings transformSettings, boolean forced) {
        transformSettings.onLoadStateChanged(getStateModel(LoadState.class));
    }
}
