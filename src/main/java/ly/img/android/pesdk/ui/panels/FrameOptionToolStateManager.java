/*
 * Keeps registered frame option panels in step with frame config, undo/redo history, layer list
 * and tool stack events by forwarding each event to one panel update call. When a panel is added,
 * add checks initStates for each event name and makes the same panel calls the matching handler
 * would, so a new panel starts from current state. The three name arrays returned by the getters
 * must list exactly the events whose interfaces the class implements, split by their Synchrony or
 * MainThread variant. Tool stack changes are the one case not applied at once: they go through
 * toolStackDelayer, which calls back into the panel later.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_FrameSettings_FRAME_CONFIG;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_SELECTED_LAYER;
import ly.img.android.events.$EventCall_UiStateMenu_TOOL_STACK_CHANGED;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.WeakDelayedNotifier;

/**
 * @deprecated Don't implement a own manager.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class FrameOptionToolStateManager extends StateEventHandler implements
    $EventCall_FrameSettings_FRAME_CONFIG.Synchrony<FrameOptionToolPanel>,
    $EventCall_HistoryState_UNDO.MainThread<FrameOptionToolPanel>,
    $EventCall_HistoryState_REDO.MainThread<FrameOptionToolPanel>,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<FrameOptionToolPanel>,
    $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<FrameOptionToolPanel>,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<FrameOptionToolPanel>,
    $EventCall_LayerListSettings_LAYER_LIST.MainThread<FrameOptionToolPanel> {
  /**
   * FRAME_CONFIG is the only Synchrony event here, which is why add calls refresh directly instead
   * of posting it through runOnMainThread.
   */
  private final static String[] synchronyEventNames = new String[]{"FrameSettings.FRAME_CONFIG"};
  /**
   * Each name here must have a matching MainThread interface and handler below; a name without
   * one, or a handler without a name, leaves the two lists out of step.
   */
  private final static String[] mainThreadEventNames = new String[]{"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "LayerListSettings.SELECTED_LAYER", "UiStateMenu.TOOL_STACK_CHANGED", "LayerListSettings.LAYER_LIST"};
  private final static String[] workerThreadEventNames = new String[]{};
  /**
   * add and onToolStackChanged both go through this notifier, so both paths share one callback;
   * getStateModel runs inside onItem, so the panel receives the UiStateMenu read when the callback
   * fires, not when it was scheduled.
   */
  private WeakDelayedNotifier<FrameOptionToolPanel> toolStackDelayer = new WeakDelayedNotifier<FrameOptionToolPanel>().setCallback(new WeakDelayedNotifier.Callback<FrameOptionToolPanel>() {
    @Override
    public void onItem(FrameOptionToolPanel panel) {
      panel.setMenuState(getStateModel(UiStateMenu.class));
    }
  });

  @Override
  public synchronized void add(Object panelObject) {
    // The cast comes before super.add, so an object of another type throws ClassCastException and
    // is never registered.
    final FrameOptionToolPanel panel = (FrameOptionToolPanel) panelObject;
    super.add(panel);

    // Any of the three history names leads to one updateUndoRedoOptions call; for example, with
    // both UNDO and HISTORY_CREATED in initStates, the panel is still updated only once.
    if (initStates.contains("HistoryState.UNDO")
      || initStates.contains("HistoryState.REDO")
      || initStates.contains("HistoryState.HISTORY_CREATED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
        }
      });
    }

    if (initStates.contains("LayerListSettings.LAYER_LIST")
      || initStates.contains("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.updateLayerOptions();
        }
      });
    }

    // This branch runs on the caller's thread, unlike the others, which matches the Synchrony
    // handler onFrameConfig.
    if (initStates.contains("FrameSettings.FRAME_CONFIG")) {
      panel.refresh();
    }

    if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
      // Scheduling is itself posted to the main thread, so the delayer is never touched from the
      // thread that called add.
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          toolStackDelayer.scheduleDelayed(30, panel);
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
  public void onFrameConfig(FrameOptionToolPanel panel, boolean immediate) {
    panel.refresh();
  }

  @Override
  public void onHistoryCreated(FrameOptionToolPanel panel, boolean immediate) {
    panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
  }

  /**
   * Unlike the history replay in add, undo and redo also call refreshOptions after the undo/redo
   * buttons are updated.
   */
  @Override
  public void onRedo(FrameOptionToolPanel panel, boolean immediate) {
    panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
    panel.refreshOptions();
  }

  @Override
  public void onUndo(FrameOptionToolPanel panel, boolean immediate) {
    panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
    panel.refreshOptions();
  }

  @Override
  public void onSelectedLayer(FrameOptionToolPanel panel, boolean immediate) {
    panel.updateLayerOptions();
  }

  @Override
  public void onLayerList(FrameOptionToolPanel panel, boolean immediate) {
    panel.updateLayerOptions();
  }

  @Override
  public void onToolStackChanged(FrameOptionToolPanel panel, boolean immediate) {
    // An immediate event schedules nothing, while the replay in add always schedules, so a newly
    // added panel gets the menu state even though immediate tool stack changes are ignored.
    if (immediate) {
      return;
    }

    toolStackDelayer.scheduleDelayed(30, panel);
  }
}
