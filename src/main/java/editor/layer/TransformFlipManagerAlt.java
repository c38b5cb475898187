/*
 * Routes the same two state events to TextLayer objects: a horizontal flip passes
 * TransformSettings to applyTransformSettings on the calling thread, and a transformation change
 * passes EditorShowState to onShowStateChanged on the main thread. add replays both for layers
 * added after those states were set.
 */
package editor.layer;

import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_TransformSettings_HORIZONTAL_FLIP;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

@Deprecated
public class TransformFlipManagerAlt
  extends StateEventHandler
  implements $EventCall_EditorShowState_TRANSFORMATION.MainThread<TextLayer>, $EventCall_TransformSettings_HORIZONTAL_FLIP.Synchrony<TextLayer>
{
  /**
   * Each array names the events for one delivery thread, and the matching getter returns it as it
   * is.
   */
  private static final String[] synchronyEventNames = { "TransformSettings.HORIZONTAL_FLIP" };
  private static final String[] mainThreadEventNames = { "EditorShowState.TRANSFORMATION" };
  private static final String[] workerThreadEventNames = new String[0];
  
  
  public synchronized void add(Object object)
  {
    // Passing anything other than a TextLayer fails here with ClassCastException, before the layer
    // is registered.
    final TextLayer layer = (TextLayer)object;
    super.add(layer);
    // A layer added after a TRANSFORMATION event has already been seen gets one catch-up call,
    // posted to the main thread.
    if (this.initStates.contains("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable()
      {
        public void run()
        {
          layer.onShowStateChanged(getStateModel(EditorShowState.class));
        }
      });
    }
    // A flip state that is already set is applied at once on the thread calling add, with no
    // posting.
    if (this.initStates.contains("TransformSettings.HORIZONTAL_FLIP")) {
      layer.applyTransformSettings(getStateModel(TransformSettings.class));
    }
  }
  
  public String[] getMainThreadEventNames()
  {
    return mainThreadEventNames;
  }
  
  public String[] getSynchronyEventNames()
  {
    return synchronyEventNames;
  }
  
  public String[] getWorkerThreadEventNames()
  {
    return workerThreadEventNames;
  }
  
  public void $callMainThreadEvent_EditorShowState_TRANSFORMATION(TextLayer layer, boolean forced)
  {
    layer.onShowStateChanged(getStateModel(EditorShowState.class));
  }
  
  public void $callEvent_TransformSettings_HORIZONTAL_FLIP(TextLayer layer, boolean forced)
  {
    layer.applyTransformSettings(getStateModel(TransformSettings.class));
  }
}
