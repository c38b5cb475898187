/*
 * Keeps the sticker option panel in step with sticker layer settings, background removal support,
 * colors, layer selection, history and tool stack events. Each event maps to one panel call, but
 * history undo/redo also animates the seek bar, and two notifiers run later callbacks:
 * toolStackDelayer for tool stack changes and layerTouchDelayer for layer touch end and
 * reselection. The two Synchrony events, LAYER_TOUCH_END and RESELECTED_LAYER, go only through
 * layerTouchDelayer, so the handlers themselves do no panel work on the calling thread. add
 * replays each event group found in initStates so a newly registered panel starts from current
 * state. The name arrays must match the interfaces implemented, by Synchrony or MainThread
 * variant.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.events.$EventCall_EditorShowState_LAYER_TOUCH_END;
import ly.img.android.events.$EventCall_HistoryState_HISTORY_CREATED;
import ly.img.android.events.$EventCall_HistoryState_REDO;
import ly.img.android.events.$EventCall_HistoryState_UNDO;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_BG_REMOVAL_SUPPORTED;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_BG_REMOVAL_UNSUPPORTED;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_COLORIZE_COLOR;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_CONFIG;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_REMOVE_BACKGROUND;
import ly.img.android.events.$EventCall_ImageStickerLayerSettings_SOLID_COLOR;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_RESELECTED_LAYER;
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
public class StickerOptionStateManager extends StateEventHandler implements
    $EventCall_ImageStickerLayerSettings_BG_REMOVAL_UNSUPPORTED.MainThread<StickerOptionToolPanel>,
    $EventCall_LayerListSettings_RESELECTED_LAYER.Synchrony<StickerOptionToolPanel>,
    $EventCall_EditorShowState_LAYER_TOUCH_END.Synchrony<StickerOptionToolPanel>,
    $EventCall_ImageStickerLayerSettings_CONFIG.MainThread<StickerOptionToolPanel>,
    $EventCall_ImageStickerLayerSettings_BG_REMOVAL_SUPPORTED.MainThread<StickerOptionToolPanel>,
    $EventCall_ImageStickerLayerSettings_REMOVE_BACKGROUND.MainThread<StickerOptionToolPanel>,
    $EventCall_UiStateMenu_TOOL_STACK_CHANGED.MainThread<StickerOptionToolPanel>,
    $EventCall_LayerListSettings_LAYER_LIST.MainThread<StickerOptionToolPanel>,
    $EventCall_ImageStickerLayerSettings_COLORIZE_COLOR.MainThread<StickerOptionToolPanel>,
    $EventCall_HistoryState_UNDO.MainThread<StickerOptionToolPanel>,
    $EventCall_HistoryState_REDO.MainThread<StickerOptionToolPanel>,
    $EventCall_HistoryState_HISTORY_CREATED.MainThread<StickerOptionToolPanel>,
    $EventCall_LayerListSettings_SELECTED_LAYER.MainThread<StickerOptionToolPanel>,
    $EventCall_ImageStickerLayerSettings_SOLID_COLOR.MainThread<StickerOptionToolPanel> {
  /**
   * Both Synchrony events are handled by scheduling on layerTouchDelayer, not by calling the panel
   * directly.
   */
  private final static String[] synchronyEventNames = new String[]{"LayerListSettings.RESELECTED_LAYER", "EditorShowState.LAYER_TOUCH_END"};
  /**
   * Each of these twelve names needs its MainThread interface and handler; several share a panel
   * call, such as COLORIZE_COLOR and SOLID_COLOR.
   */
  private final static String[] mainThreadEventNames = new String[]{"ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED", "ImageStickerLayerSettings.CONFIG", "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED", "ImageStickerLayerSettings.REMOVE_BACKGROUND", "UiStateMenu.TOOL_STACK_CHANGED", "LayerListSettings.LAYER_LIST", "ImageStickerLayerSettings.COLORIZE_COLOR", "HistoryState.UNDO", "HistoryState.REDO", "HistoryState.HISTORY_CREATED", "LayerListSettings.SELECTED_LAYER", "ImageStickerLayerSettings.SOLID_COLOR"};
  private final static String[] workerThreadEventNames = new String[]{};
  /**
   * The callback calls updateQuickListVisibility with the UiStateMenu read when it fires, not the
   * state at scheduling time.
   */
  private WeakDelayedNotifier<StickerOptionToolPanel> toolStackDelayer = new WeakDelayedNotifier<StickerOptionToolPanel>().setCallback(new WeakDelayedNotifier.Callback<StickerOptionToolPanel>() {
    @Override
    public void onItem(StickerOptionToolPanel panel) {
      panel.updateQuickListVisibility(getStateModel(UiStateMenu.class));
    }
  });

  /**
   * A separate notifier with its own callback, so layer touch events lead to onMenuStateChanged
   * while tool stack events lead to updateQuickListVisibility.
   */
  private WeakDelayedNotifier<StickerOptionToolPanel> layerTouchDelayer = new WeakDelayedNotifier<StickerOptionToolPanel>().setCallback(new WeakDelayedNotifier.Callback<StickerOptionToolPanel>() {
    @Override
    public void onItem(StickerOptionToolPanel item) {
      item.onMenuStateChanged(getStateModel(UiStateMenu.class));
    }
  });

  @Override
  public synchronized void add(Object panelObject) {
    // The cast runs before super.add, so an object of another type throws ClassCastException and
    // is never added.
    final StickerOptionToolPanel panel = (StickerOptionToolPanel) panelObject;
    super.add(panel);

    // Supported and unsupported both map to toggleOptionList, so whichever is present, or both,
    // results in a single posted call.
    if (initStates.contains("ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED")
      || initStates.contains("ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.toggleOptionList();
        }
      });
    }

    if (initStates.contains("ImageStickerLayerSettings.REMOVE_BACKGROUND")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.refreshColorizeOption();
        }
      });
    }

    // UNDO and REDO appear in this group and again in the seek bar group below, so either one
    // posts two tasks: updateUndoRedoOptions, then animateSeekBar, which matches onUndo and
    // onRedo; HISTORY_CREATED alone posts only the first.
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

    // Either layer list name leads to one updateQuickOptions call, as onLayerList and
    // onSelectedLayer do.
    if (initStates.contains("LayerListSettings.LAYER_LIST")
      || initStates.contains("LayerListSettings.SELECTED_LAYER")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.updateQuickOptions();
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

    if (initStates.contains("HistoryState.REDO")
      || initStates.contains("HistoryState.UNDO")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.animateSeekBar();
        }
      });
    }

    if (initStates.contains("ImageStickerLayerSettings.CONFIG")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.refreshAll();
        }
      });
    }

    // Colorize and solid color share updateOptionValues, so both names present still give one
    // call.
    if (initStates.contains("ImageStickerLayerSettings.COLORIZE_COLOR")
      || initStates.contains("ImageStickerLayerSettings.SOLID_COLOR")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          panel.updateOptionValues();
        }
      });
    }

    // Unlike the other branches, this one is not posted through runOnMainThread; the delayer is
    // scheduled directly from the thread calling add, as the Synchrony handlers do.
    if (initStates.contains("EditorShowState.LAYER_TOUCH_END")
      || initStates.contains("LayerListSettings.RESELECTED_LAYER")) {
      layerTouchDelayer.scheduleDelayed(30, panel);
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
  public void onToolStackChanged(
    StickerOptionToolPanel panel,
    boolean immediate) {
    // No immediate check is made here, so every tool stack change schedules the callback,
    // immediate or not.
    toolStackDelayer.scheduleDelayed(30, panel);
  }

  @Override
  public void onReselectedLayer(
    StickerOptionToolPanel panel,
    boolean immediate) {
    // Reselecting a layer shares layerTouchDelayer with onLayerTouchEnd, so both lead to the same
    // delayed onMenuStateChanged call.
    layerTouchDelayer.scheduleDelayed(30, panel);
  }

  @Override
  public void onHistoryCreated(StickerOptionToolPanel panel, boolean immediate) {
    panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
  }

  @Override
  public void onRedo(StickerOptionToolPanel panel, boolean immediate) {
    panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
    // Redo and undo both refresh the undo/redo buttons before animating the seek bar; a history
    // creation refreshes only the buttons.
    panel.animateSeekBar();
  }

  @Override
  public void onUndo(StickerOptionToolPanel panel, boolean immediate) {
    panel.updateUndoRedoOptions(getStateModel(HistoryState.class));
    panel.animateSeekBar();
  }

  @Override
  public void onBgRemovalUnsupported(StickerOptionToolPanel panel, boolean immediate) {
    // Support and non-support are handled the same way, with toggleOptionList taking both cases.
    panel.toggleOptionList();
  }

  @Override
  public void onBgRemovalSupported(StickerOptionToolPanel panel, boolean immediate) {
    panel.toggleOptionList();
  }

  @Override
  public void onColorizeColor(StickerOptionToolPanel panel, boolean immediate) {
    panel.updateOptionValues();
  }

  @Override
  public void onConfig(StickerOptionToolPanel panel, boolean immediate) {
    panel.refreshAll();
  }

  /**
   * Only the colorize option is refreshed when the background is removed, not the full panel as
   * onConfig does with refreshAll.
   */
  @Override
  public void onImageRemoveBackground(StickerOptionToolPanel panel, boolean immediate) {
    panel.refreshColorizeOption();
  }

  @Override
  public void onSolidColor(StickerOptionToolPanel panel, boolean immediate) {
    panel.updateOptionValues();
  }

  @Override
  public void onSelectedLayer(StickerOptionToolPanel panel, boolean immediate) {
    panel.updateQuickOptions();
  }

  @Override
  public void onLayerTouchEnd(StickerOptionToolPanel panel, boolean immediate) {
    layerTouchDelayer.scheduleDelayed(30, panel);
  }

  @Override
  public void onLayerList(StickerOptionToolPanel panel, boolean immediate) {
    // This mirrors onSelectedLayer, so a list change and a selection change update the quick
    // options the same way.
    panel.updateQuickOptions();
  }
}
