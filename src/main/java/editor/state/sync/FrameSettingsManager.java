/*
 * Keeps FrameSettings fitted to the crop aspect by calling fitToCropAspect with the current
 * TransformSettings and AssetConfig whenever TransformSettings.ASPECT fires, and once on add if
 * initStates contains that name. The aspect event is delivered synchronously; the main-thread and
 * worker-thread name lists are empty, so no other event reaches this handler.
 */
package editor.state.sync;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;

@Deprecated
public class FrameSettingsManager extends StateEventHandler implements
    $EventCall_TransformSettings_ASPECT.Synchrony <FrameSettings>
{
    private static final String[] synchronyEventNames = new String[] {
        "TransformSettings.ASPECT"
    };
    private static final String[] mainThreadEventNames = {};
    private static final String[] workerThreadEventNames = {};

    @Override
    public synchronized void add(Object stateModel) {
        // Any other model type fails this cast with ClassCastException.
        FrameSettings frameSettings = (FrameSettings) stateModel;
        super.add(frameSettings);

        if (initStates.contains("TransformSettings.ASPECT")) {
            // Same call the ASPECT callback makes, run once on add when the aspect event is in initStates.
            frameSettings.fitToCropAspect(getStateModel(TransformSettings.class), getStateModel(AssetConfig.class));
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
     * Runs on the thread that sends the event; forced is ignored, so every aspect change refits
     * the frame.
     */
    @Override
    public void $callEvent_TransformSettings_ASPECT(FrameSettings frameSettings, boolean forced) {
        frameSettings.fitToCropAspect(getStateModel(TransformSettings.class), getStateModel(AssetConfig.class));
    }
}
