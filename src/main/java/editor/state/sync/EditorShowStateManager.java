/*
 * Keeps an EditorShowState in step with transform and load state by reacting to named events, each
 * delivered on the thread its name list assigns. Rotation and horizontal flip refit the transform
 * on the main thread, source-info and size changes re-read the LoadState on a worker thread, and a
 * revert schedules a delayed fit through a shared notifier. When a model is added, add makes these
 * same calls once for whichever of the event names initStates contains, so a new model is brought
 * in line with those states straight away.
 */
package editor.state.sync;

import ly.img.android.events.$EventCall_EditorShowState_CHANGE_SIZE;
import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION;
import ly.img.android.events.$EventCall_TransformSettings_STATE_REVERTED;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.WeakDelayedNotifier;

@Deprecated
public class EditorShowStateManager extends StateEventHandler implements
    $EventCall_TransformSettings_STATE_REVERTED.Synchrony   <EditorShowState>,
    $EventCall_TransformSettings_HORIZONTAL_FLIP.MainThread <EditorShowState>,
    $EventCall_LoadState_SOURCE_INFO.WorkerThread           <EditorShowState>,
    $EventCall_TransformSettings_ROTATION.MainThread        <EditorShowState>,
    $EventCall_EditorShowState_CHANGE_SIZE.WorkerThread     <EditorShowState>
{
    /**
     * The three getters below hand out these arrays, grouping event names by delivery thread to
     * match the Synchrony, MainThread and WorkerThread interfaces this class implements.
     */
    private static final String[] synchronyEventNames = new String[]{
        "TransformSettings.STATE_REVERTED"
    };
    private static final String[] mainThreadEventNames = new String[]{
        "TransformSettings.HORIZONTAL_FLIP",
        "TransformSettings.ROTATION"
    };
    private static final String[] workerThreadEventNames = new String[]{
        "LoadState.SOURCE_INFO",
        "EditorShowState.CHANGE_SIZE"
    };

    /**
     * One notifier shared by every added EditorShowState; both add and the revert handler go
     * through it, so a fit after a revert is deferred and not run inside the synchronous callback.
     */
    private WeakDelayedNotifier<EditorShowState> stateUpdater = new WeakDelayedNotifier<EditorShowState>()
        .setCallback(new WeakDelayedNotifier.Callback<EditorShowState>() {
            @Override
            public void onItem(EditorShowState item) {
                item.scheduleFit();
            }
        });

    @Override
    public synchronized void add(Object stateModel) {
        // Any model that is not an EditorShowState fails this cast with ClassCastException before
        // anything is registered.
        final EditorShowState editorShowState = (EditorShowState) stateModel;
        super.add(editorShowState);

        if (initStates.contains("TransformSettings.ROTATION") || initStates.contains("TransformSettings.HORIZONTAL_FLIP")) {
            // Rotation and flip are main-thread events, so the initial fitTransform call is posted to the
            // main thread as well. editorShowState is final so the Runnable can capture it.
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
                @Override
                public void run() {
                    editorShowState.fitTransform(getStateModel(TransformSettings.class));
                }
            });
        }
        // Unlike the flip and rotation case, this runs directly on the caller's thread while add
        // holds the lock, even though the matching events are worker-thread events.
        if (initStates.contains("EditorShowState.CHANGE_SIZE") || initStates.contains("LoadState.SOURCE_INFO")) {
            editorShowState.onLoadStateChanged(getStateModel(LoadState.class));
        }
        if (initStates.contains("TransformSettings.STATE_REVERTED")) {
            // Same call and arguments as the STATE_REVERTED callback, so the initial state and later reverts go through one
            // path.
            stateUpdater.scheduleDelayed(30, editorShowState);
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
     * Source-info and size changes get identical handling: both recompute from the current
     * LoadState.
     */
    @Override
    public void $callWorkerThreadEvent_LoadState_SOURCE_INFO(EditorShowState editorShowState, boolean forced) {
        editorShowState.onLoadStateChanged(getStateModel(LoadState.class));
    }

    @Override
    public void $callWorkerThreadEvent_EditorShowState_CHANGE_SIZE(EditorShowState editorShowState, boolean forced) {
        editorShowState.onLoadStateChanged(getStateModel(LoadState.class));
    }

    /**
     * Flip and rotation both refit against the current TransformSettings; forced is ignored by
     * every handler in this class.
     */
    @Override
    public void $callMainThreadEvent_TransformSettings_HORIZONTAL_FLIP(EditorShowState editorShowState, boolean forced) {
        editorShowState.fitTransform(getStateModel(TransformSettings.class));
    }

    @Override
    public void $callMainThreadEvent_TransformSettings_ROTATION(EditorShowState editorShowState, boolean forced) {
        editorShowState.fitTransform(getStateModel(TransformSettings.class));
    }

    /**
     * Runs on the sender's thread, so it only schedules: scheduleDelayed(30, ...) later reaches
     * onItem, which calls scheduleFit.
     */
    @Override
    public void $callEvent_TransformSettings_STATE_REVERTED(EditorShowState editorShowState, boolean forced) {
        stateUpdater.scheduleDelayed(30, editorShowState);
    }
}
