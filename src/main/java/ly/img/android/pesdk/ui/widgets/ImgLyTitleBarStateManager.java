/*
 * Hands the tool stack's changes to the title bar: opening a tool slides its title in from the
 * bottom, going back to the main menu slides the menu's title in from the top. add shows the title
 * of the tool in use.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ImgLyTitleBarStateManager extends StateEventHandler implements
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<ImgLyTitleBar> {
  private final static String[] synchronyEventNames = new String[]{};
  private final static String[] mainThreadEventNames = new String[]{"UiStateMenu.TOOL_STACK_CHANGED"};
  private final static String[] workerThreadEventNames = new String[]{};

  @Override
  public synchronized void add(Object titleBarObject) {
    final ImgLyTitleBar titleBar = (ImgLyTitleBar) titleBarObject;
    super.add(titleBar);
    ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
      @Override
      public void run() {
        titleBar.showNextTitle();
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
  public void onToolStackChanged(ImgLyTitleBar titleBar, boolean forced) {
    if (getStateModel(UiStateMenu.class).isRootMenu()) {
      titleBar.showPreviousTitle();
    } else {
      titleBar.showNextTitle();
    }
  }
}
