package editor.layer;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.events.$EventCall_TransformSettings_ROTATION;
import ly.img.android.pesdk.backend.layer.base.EditorShowLayer;
import ly.img.android.pesdk.backend.layer.base.TransformationSyncLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Feeds state events to a CropOverlayLayer. TRANSFORMATION is listed as a synchrony event and is
 * handled through $callEvent_EditorShowState_TRANSFORMATION. ASPECT and ROTATION go through onAspect and the ROTATION callback on the
 * main thread.
 */
@Deprecated
public class AspectRotationLayer
  extends TransformationSyncLayer
  implements $EventCall_TransformSettings_ASPECT.MainThread<CropOverlayLayer>, $EventCall_TransformSettings_ROTATION.MainThread<CropOverlayLayer>
{
  private static final String[] synchronyEventNames = { "EditorShowState.TRANSFORMATION" };
  private static final String[] mainThreadEventNames = { "TransformSettings.ASPECT", "TransformSettings.ROTATION" };
  private static final String[] workerThreadEventNames = new String[0];
  
  
  /**
   * TRANSFORMATION is replayed at once on the caller's thread. ASPECT and ROTATION are each posted
   * separately, so their callbacks may run after add returns.
   */
  public synchronized void add(Object object)
  {
    final CropOverlayLayer layer = (CropOverlayLayer)object;
    super.add(layer);
    if (this.initStates.contains("EditorShowState.TRANSFORMATION")) {
      layer.updateTransformation(getStateModel(EditorShowState.class));
    }
    if (this.initStates.contains("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable()
      {
        public void run()
        {
          layer.onAspectChanged();
        }
      });
    }
    if (this.initStates.contains("TransformSettings.ROTATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable()
      {
        public void run()
        {
          layer.onRotationChanged();
        }
      });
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
  
  /**
   * super's call runs before the layer receives the state. The cast fails for any EditorShowLayer that
   * is not a CropOverlayLayer.
   */
  public void $callEvent_EditorShowState_TRANSFORMATION(EditorShowLayer layer, boolean forced)
  {
    super.$callEvent_EditorShowState_TRANSFORMATION(layer, forced);
    ((CropOverlayLayer)layer).updateTransformation(getStateModel(EditorShowState.class));
  }
  
  public void onAspect(CropOverlayLayer layer, boolean forced)
  {
    layer.onAspectChanged();
  }
  
  public void $callMainThreadEvent_TransformSettings_ROTATION(CropOverlayLayer layer, boolean forced)
  {
    layer.onRotationChanged();
  }
}
