/*
 * Relays the editor's TRANSFORMATION event to registered EditorShowLayer instances synchronously,
 * copying the current canvas transformation into each layer. Registration through add also brings
 * a late-added layer up to date, and the name arrays route the event only to the synchronous
 * callback.
 */
package ly.img.android.pesdk.backend.layer.base;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;

@Deprecated
/**
 * Helper that keeps layers up to date with the editor's transformation, synchronously.
 */
@SuppressWarnings("CodeBlock2Expr")
public class TransformationSyncLayer extends StateEventHandler implements
    $EventCall_EditorShowState_TRANSFORMATION.Synchrony<EditorShowLayer> {


    @Override
    public synchronized void add(Object object) {
        // Objects that are not EditorShowLayer instances fail this cast before being registered.
        final EditorShowLayer layer = (EditorShowLayer) object;
        super.add(layer);
        // When the event name is already in initStates, the layer is updated right away on the
        // calling thread rather than waiting for the next event.
        if (initStates.contains("EditorShowState.TRANSFORMATION")) {
            layer.updateTransformation(getStateModel(EditorShowState.class));
        }
    }

    @Override
    public void $callEvent_EditorShowState_TRANSFORMATION(EditorShowLayer layer, boolean forced) {
        // Runs on the dispatching thread, so the layer's matrix is updated before the event call
        // returns.
        layer.updateTransformation(getStateModel(EditorShowState.class));
    }

    /**
     * Listing the event only here selects the synchrony callback; the string must match the one
     * checked in add.
     */
    private static final String[] synchronyEventNames = new String[]{
        "EditorShowState.TRANSFORMATION"
    };
    private static final String[] mainThreadEventNames = new String[0];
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
