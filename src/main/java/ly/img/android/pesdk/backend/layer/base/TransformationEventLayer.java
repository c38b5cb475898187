/*
 * Relays the editor's TRANSFORMATION event to registered GlLayerBase layers on the main thread,
 * passing each layer the current EditorShowState. Layers enter through add, which also catches up
 * a late-added layer, and the name arrays tell the event system to route this event only through
 * the main-thread callback.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Helper that keeps layers up to date with the editor's transformation, on the main thread.
 */
@SuppressWarnings("CodeBlock2Expr")
@Deprecated
public class TransformationEventLayer extends StateEventHandler implements
    $EventCall_EditorShowState_TRANSFORMATION.MainThread<GlLayerBase> {

    @Override
    public synchronized void add(Object object) {
        // Any object that is not a GlLayerBase fails this cast before it is registered.
        final GlLayerBase layer = (GlLayerBase) object;
        super.add(layer);
        // If the transformation event is already listed in initStates, the new layer is sent the
        // current state at once instead of waiting for the next event.
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            // The catch-up call is posted to the main thread so it runs on the same thread as
            // regular deliveries through the main-thread callback.
            ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
                @Override
                public void run() {
                    layer.onShowStateChanged(getStateModel(EditorShowState.class));
                }
            });
        }
    }

    @Override
    public void $callMainThreadEvent_EditorShowState_TRANSFORMATION(GlLayerBase layer, boolean forced) {
        layer.onShowStateChanged(getStateModel(EditorShowState.class));
    }

    private static final String[] synchronyEventNames = new String[0];
    /**
     * The name must match the string checked in add; listing it only here makes delivery go
     * through the main-thread callback.
     */
    private static final String[] mainThreadEventNames = new String[]{
        "EditorShowState.TRANSFORMATION"
    };
    private static final String[] workerThreadEventNames = new String[0];

    @Override
    public String[] getSynchronyEventNames() {
        return synchronyEventNames;
    }

    @Override
    public String[] getMainThreadEventNames() {
        return mainThreadEventNames;
    }

    @Override
    public String[] getWorkerThreadEventNames() {
        return workerThreadEventNames;
    }
}
