/*
 * Drives the main tool menu panel from history, video playback, mute, background removal and tool
 * stack events. Most of these events lead to a single refreshMenu call, background removal support
 * toggles its own panel flags, and tool stack changes reach setMenuState only through
 * toolStackDelayer. add replays every kind whose name is in initStates, always through
 * runOnMainThread, because all events here are MainThread events and synchronyEventNames is empty.
 * A new event needs its name in mainThreadEventNames, its interface and a handler, and usually a
 * check in add, so that panels added later also see it.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_BackgroundRemovalSettings_REMOVE_BACKGROUND;
import ly.img.android.events.$EventCall_BackgroundRemovalState_IS_SUPPORTED;
import ly.img.android.events.$EventCall_BackgroundRemovalState_IS_UNSUPPORTED;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_TrimSettings_MUTE_STATE;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.events.$EventCall_VideoState_VIDEO_START;
import ly.img.android.events.$EventCall_VideoState_VIDEO_STOP;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.WeakDelayedNotifier;

/**
 * @deprecated Don't implement a own manager.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class MenuToolStateManager extends StateEventHandler implements
    $EventCall_BackgroundRemovalSettings_REMOVE_BACKGROUND.MainThread<MenuToolPanel>,
    $EventCall_HistoryState_UNDO.MainThread<MenuToolPanel>,
    $EventCall_HistoryState_REDO.MainThread<MenuToolPanel>,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<MenuToolPanel>,
    $EventCall_VideoState_VIDEO_START.MainThread<MenuToolPanel>,
    $EventCall_BackgroundRemovalState_IS_SUPPORTED.MainThread<MenuToolPanel>,
    $EventCall_TrimSettings_MUTE_STATE.MainThread<MenuToolPanel>,
    $EventCall_VideoState_VIDEO_STOP.MainThread<MenuToolPanel>,
    $EventCall_BackgroundRemovalState_IS_UNSUPPORTED.MainThread<MenuToolPanel>,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<MenuToolPanel> {
  private final static String[] synchronyEventNames = new String[]{};
  /**
   * Each of these ten names needs a matching MainThread interface and handler.
   */
  private final static String[] mainThreadEventNames = new String[]{"BackgroundRemovalSettings.REMOVE_BACKGROUND", "HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "VideoState.VIDEO_START", "BackgroundRemovalState.IS_SUPPORTED", "TrimSettings.MUTE_STATE", "VideoState.VIDEO_STOP", "BackgroundRemovalState.IS_UNSUPPORTED", "UiStateMenu.TOOL_STACK_CHANGED"};
  private final static String[] workerThreadEventNames = new String[]{};
  /**
   * The callback reads UiStateMenu when it fires, so several tool stack events handled before it
   * runs still give the panel the latest menu state.
   */
  private WeakDelayedNotifier<MenuToolPanel> toolStackDelayer = new WeakDelayedNotifier<MenuToolPanel>().setCallback(new WeakDelayedNotifier.Callback<MenuToolPanel>() {
    @Override
    public void onItem(MenuToolPanel panel) {
      panel.setMenuState(getStateModel(UiStateMenu.class));
    }
  });

  @Override
  public synchronized void add(Object panelObject) {
    // Casting before super.add means an object of another type fails with ClassCastException and
    // is not registered.
    final MenuToolPanel panel = (MenuToolPanel) panelObject;
    super.add(panel);

    // The supported and unsupported checks are independent: if initStates holds both names, both
    // setters are posted, the supported one first.
    if (initStates.contains("BackgroundRemovalState.IS_SUPPORTED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.setBackgroundRemovalSupported();
        }
      });
    }

    if (initStates.contains("BackgroundRemovalState.IS_UNSUPPORTED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.setBackgroundRemovalUnsupported();
        }
      });
    }

    if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          toolStackDelayer.scheduleDelayed(30, panel);
        }
      });
    }

    // These seven names share one refreshMenu call, so with any mix of them present the panel is
    // refreshed only once, not once per event.
    if (initStates.contains("HistoryState.UNDO")
      || initStates.contains("HistoryState.REDO")
      || initStates.contains("HistoryState.HISTORY_CREATED")
      || initStates.contains("TrimSettings.MUTE_STATE")
      || initStates.contains("VideoState.VIDEO_START")
      || initStates.contains("VideoState.VIDEO_STOP")
      || initStates.contains("BackgroundRemovalSettings.REMOVE_BACKGROUND")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.refreshMenu();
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
  public void onRemoveBackground(MenuToolPanel panel, boolean immediate) {
    // REMOVE_BACKGROUND, history, mute and video events all reduce to refreshMenu, matching the
    // seven-name replay group in add.
    panel.refreshMenu();
  }

  @Override
  public void onBackgroundRemovalSupported(MenuToolPanel panel, boolean immediate) {
    panel.setBackgroundRemovalSupported();
  }

  @Override
  public void onBackgroundRemovalUnsupported(MenuToolPanel panel, boolean immediate) {
    panel.setBackgroundRemovalUnsupported();
  }

  @Override
  public void onHistoryCreated(MenuToolPanel panel, boolean immediate) {
    panel.refreshMenu();
  }

  @Override
  public void onRedo(MenuToolPanel panel, boolean immediate) {
    panel.refreshMenu();
  }

  @Override
  public void onUndo(MenuToolPanel panel, boolean immediate) {
    panel.refreshMenu();
  }

  @Override
  public void onMuteState(MenuToolPanel panel, boolean immediate) {
    panel.refreshMenu();
  }

  @Override
  public void onToolStackChanged(MenuToolPanel panel, boolean immediate) {
    // An immediate event is dropped, while add always schedules the delayed menu state for a new
    // panel.
    if (immediate) {
      return;
    }

    toolStackDelayer.scheduleDelayed(30, panel);
  }

  @Override
  public void onVideoStart(MenuToolPanel panel, boolean immediate) {
    panel.refreshMenu();
  }

  @Override
  public void onVideoStop(MenuToolPanel panel, boolean immediate) {
    panel.refreshMenu();
  }
}
