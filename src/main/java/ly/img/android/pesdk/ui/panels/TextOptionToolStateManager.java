/*
 * Keeps the text option panel in step with the history, the layer list and the tool stack, as
 * StickerOptionStateManager does for the sticker options: each event maps to one panel call, and
 * add replays the events already sent so that a newly attached panel starts from the current state.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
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

/**
 * The LAYER_TOUCH_END event is handled in the synchrony group and the other six events in the
 * main-thread group, matching the interfaces implemented here.
 */
public class TextOptionToolStateManager extends StateEventHandler implements
    $EventCall_EditorShowState_LAYER_TOUCH_END.Synchrony<TextOptionToolPanel>,
    $EventCall_HistoryState_UNDO.MainThread<TextOptionToolPanel>,
    $EventCall_HistoryState_REDO.MainThread<TextOptionToolPanel>,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<TextOptionToolPanel>,
    $EventCall_LayerListSettings_LAYER_LIST.MainThread<TextOptionToolPanel>,
    $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<TextOptionToolPanel>,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<TextOptionToolPanel> {
  /**
   * Each string is the "Class.EVENT" name of one implemented interface. The getters below return
   * these arrays, and add checks the same strings in initStates, so the names here and in add must
   * stay identical.
   */
  private final static String[] synchronyEventNames = new String[]{"EditorShowState.LAYER_TOUCH_END"};
  private final static String[] mainThreadEventNames = new String[]{"HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "LayerListSettings.LAYER_LIST", "LayerListSettings.SELECTED_LAYER", "UiStateMenu.TOOL_STACK_CHANGED"};
  /**
   * Empty: none of this handler's events run on a worker thread.
   */
  private final static String[] workerThreadEventNames = new String[]{};

  @Override
  public synchronized void add(Object panelObject) {
    final TextOptionToolPanel panel = (TextOptionToolPanel) panelObject;
    // The panel is registered with the base handler before the replay is scheduled.
    super.add(panel);
    // The replay runs on the main thread, the same thread the main-thread events are delivered on.
    ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
      @Override
      public void run() {
        // The three history events share one panel method, so the replay calls onHistoryChanged
        // once if any of them has been sent, rather than once per event.
        if (initStates.contains("HistoryState.UNDO")
          || initStates.contains("HistoryState.REDO")
          || initStates.contains("HistoryState.HISTORY_CREATED")) {
          panel.onHistoryChanged(getStateModel(HistoryState.class));
        }
        // In the same way, the two layer list events collapse into one updateQuickToggleStates
        // call.
        if (initStates.contains("LayerListSettings.LAYER_LIST")
          || initStates.contains("LayerListSettings.SELECTED_LAYER")) {
          panel.updateQuickToggleStates();
        }
        // Touch end is not part of this replay; only events sent after add reach onLayerTouchEnd.
        if (initStates.contains("UiStateMenu.TOOL_STACK_CHANGED")) {
          panel.updateQuickOptionVisibility(getStateModel(UiStateMenu.class));
        }
      }
    });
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

  /** A moved, scaled or turned text is a step of the tool's own history. */
  @Override
  public void onLayerTouchEnd(TextOptionToolPanel panel, boolean immediate) {
    // Unlike the other events, this one goes to onMenuStateChanged with the current UiStateMenu.
    panel.onMenuStateChanged(getStateModel(UiStateMenu.class));
  }

  /**
   * UNDO, REDO and HISTORY_CREATED all hand the current HistoryState to the same panel method.
   */
  @Override
  public void onUndo(TextOptionToolPanel panel, boolean immediate) {
    panel.onHistoryChanged(getStateModel(HistoryState.class));
  }

  @Override
  public void onRedo(TextOptionToolPanel panel, boolean immediate) {
    panel.onHistoryChanged(getStateModel(HistoryState.class));
  }

  @Override
  public void onHistoryCreated(TextOptionToolPanel panel, boolean immediate) {
    panel.onHistoryChanged(getStateModel(HistoryState.class));
  }

  /**
   * Changes to the layer list and changes to the selection both refresh the quick toggles, with no
   * argument.
   */
  @Override
  public void onLayerList(TextOptionToolPanel panel, boolean immediate) {
    panel.updateQuickToggleStates();
  }

  @Override
  public void onSelectedLayer(TextOptionToolPanel panel, boolean immediate) {
    panel.updateQuickToggleStates();
  }

  @Override
  public void onToolStackChanged(TextOptionToolPanel panel, boolean immediate) {
    // UiStateMenu is fetched fresh on each event, as the replay in add does.
    panel.updateQuickOptionVisibility(getStateModel(UiStateMenu.class));
  }
}
