/*
 * Forwards the editor RESUME event to an AbstractGlView's onEditorResume, delivered synchronously.
 * A view added after RESUME is already in initStates gets the call at once, so it does not miss
 * the resume.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;

@Deprecated
public class ResumeStateListener extends StateEventHandler
  implements
  $EventCall_EditorShowState_RESUME.Synchrony<AbstractGlView> {

  private final static String[] synchronyEventNames = new String[]{
    "EditorShowState.RESUME"
  };
  private final static String[] mainThreadEventNames = new String[]{};
  private final static String[] workerThreadEventNames = new String[]{};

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
   * The cast throws ClassCastException unless the object is an AbstractGlView; the view is
   * registered with super.add before the replay check.
   */
  @Override
  public synchronized void add(Object viewStateObject) {

    AbstractGlView view = (AbstractGlView) viewStateObject;

    super.add(view);

    if (initStates.contains("EditorShowState.RESUME")) {
      view.onEditorResume();
    }

  }

  @Override
  public void $callEvent_EditorShowState_RESUME(AbstractGlView obj, boolean forced) {
    obj.onEditorResume();
  }
}
