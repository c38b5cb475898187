/*
 * Hands the editor's events to EditorActivity: the main menu's close and accept buttons, the loaded
 * source (a broken one, or a video too short), and each return of the tool stack to the main menu,
 * where the guided start opens its next tool. add catches an activity up with the source and the
 * tool stack of the events sent before it registered.
 */
package ly.img.android.pesdk.ui.activity;

import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_UiStateMenu_ACCEPT_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_CLOSE_CLICKED;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class EditorActivityStateManager extends StateEventHandler implements
    $EventCall_UiStateMenu_CLOSE_CLICKED.MainThread<EditorActivity>,
    $EventCall_UiStateMenu_ACCEPT_CLICKED.MainThread<EditorActivity>,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<EditorActivity>,
    $EventCall_LoadState_SOURCE_INFO.MainThread<EditorActivity> {
  private final static String[] synchronyEventNames = new String[]{};
  private final static String[] mainThreadEventNames = new String[]{"UiStateMenu.CLOSE_CLICKED", "UiStateMenu.ACCEPT_CLICKED", "UiStateMenu.TOOL_STACK_CHANGED", "LoadState.SOURCE_INFO"};
  private final static String[] workerThreadEventNames = new String[]{};

  @Override
  public synchronized void add(Object activityObject) {
    final EditorActivity activity = (EditorActivity) activityObject;
    super.add(activity);
    final boolean sourceInfo = initStates.contains("LoadState.SOURCE_INFO");
    final boolean toolStack = initStates.contains("UiStateMenu.TOOL_STACK_CHANGED");
    ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
      @Override
      public void run() {
        if (sourceInfo) {
          $callMainThreadEvent_LoadState_SOURCE_INFO(activity, false);
        }
        if (toolStack) {
          onToolStackChanged(activity, false);
        }
      }
    });
  }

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

  @Override
  public void $callMainThreadEvent_UiStateMenu_CLOSE_CLICKED(EditorActivity activity, boolean forced) {
    activity.confirmExit();
  }

  @Override
  public void $callMainThreadEvent_UiStateMenu_ACCEPT_CLICKED(EditorActivity activity, boolean forced) {
    activity.queueExportTask();
  }

  /**
   * Back on the main menu, the guided start opens its next tool, if any is left.
   */
  @Override
  public void onToolStackChanged(EditorActivity activity, boolean forced) {
    if (getStateModel(UiStateMenu.class).isRootMenu()) {
      activity.showNextMenuItem();
    }
  }

  @Override
  public void $callMainThreadEvent_LoadState_SOURCE_INFO(EditorActivity activity, boolean forced) {
    if (getStateModel(LoadState.class).getSourceType() == LoadState.SourceType.BROKEN) {
      activity.showSomethingWentWrongAlert();
    } else {
      activity.checkVideoTooShort();
    }
  }
}
