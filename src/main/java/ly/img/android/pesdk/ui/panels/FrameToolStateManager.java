/*
 * Forwards transform aspect changes to registered frame tool panels, passing the current
 * TransformSettings to updateTransformSettings. The only event is ASPECT, a MainThread event, and
 * add replays it once if initStates contains it.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_TransformSettings_ASPECT;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * @deprecated Don't implement a own manager.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class FrameToolStateManager extends StateEventHandler implements
    $EventCall_TransformSettings_ASPECT.MainThread<FrameToolPanel> {
  private final static String[] synchronyEventNames = new String[]{};
  private final static String[] mainThreadEventNames = new String[]{"TransformSettings.ASPECT"};
  private final static String[] workerThreadEventNames = new String[]{};

  @Override
  public synchronized void add(Object panelObject) {
    // The cast comes first, so any other type throws ClassCastException before super.add registers
    // it.
    final FrameToolPanel panel = (FrameToolPanel) panelObject;
    super.add(panel);

    // The replay is posted to the main thread so the panel is updated on the same thread the
    // MainThread handler onAspect uses.
    if (initStates.contains("TransformSettings.ASPECT")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.updateTransformSettings(getStateModel(TransformSettings.class));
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

  /*
    Event Handling
 */
  @Override
  public void onAspect(FrameToolPanel panel, boolean immediate) {
    // The settings are read at call time, so each aspect event passes the current
    // TransformSettings, not a stored copy.
    panel.updateTransformSettings(getStateModel(TransformSettings.class));
  }
}
