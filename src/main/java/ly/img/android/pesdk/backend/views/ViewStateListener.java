/*
 * Relays editor state events to an EditorView, tying each event to a view call such as refresh,
 * invalidate, resetZoom or prepare. The three name arrays returned by the getters list which
 * events are delivered synchronously, on the main thread, or on a worker thread. When a view is
 * added, add replays the events already in initStates, so a view added late catches up with the
 * current state. Calls listed as MainThread are posted to the main thread in add, while
 * synchronous ones run on the calling thread.
 */
package ly.img.android.pesdk.backend.views;

import ly.img.android.events.$EventCall_EditorShowState_PAUSE;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_EditorShowState_PREVIEW_IS_READY;
import ly.img.android.events.$EventCall_EditorShowState_RESUME;
import ly.img.android.events.$EventCall_EditorShowState_STAGE_OVERLAP;
import ly.img.android.events.$EventCall_EditorShowState_TRANSFORMATION;
import ly.img.android.events.$EventCall_EditorShowState_UI_OVERLAY_INVALID;
import ly.img.android.events.$EventCall_LayerListSettings_BACKGROUND_COLOR;
import ly.img.android.events.$EventCall_LayerListSettings_LAYER_LIST;
import ly.img.android.events.$EventCall_LayerListSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_LoadState_SOURCE_INFO;
import ly.img.android.events.$EventCall_TransformSettings_CROP_RECT_TRANSLATE;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Forwards editor state events to an {@link EditorView}.
 */
@Deprecated
public class ViewStateListener extends StateEventHandler
  implements
  $EventCall_EditorShowState_UI_OVERLAY_INVALID.MainThread<EditorView>,
  $EventCall_EditorShowState_TRANSFORMATION.Synchrony<EditorView>,
  $EventCall_LayerListSettings_LAYER_LIST.Synchrony<EditorView>,
  $EventCall_LayerListSettings_PREVIEW_DIRTY.Synchrony<EditorView>,
  $EventCall_EditorShowState_RESUME.Synchrony<EditorView>,
  $EventCall_LayerListSettings_BACKGROUND_COLOR.Synchrony<EditorView>,
  $EventCall_EditorShowState_PAUSE.Synchrony<EditorView>,
  $EventCall_TransformSettings_CROP_RECT_TRANSLATE.Synchrony<EditorView>,
  $EventCall_LoadState_SOURCE_INFO.Synchrony<EditorView>,
  $EventCall_EditorShowState_TRANSFORMATION.MainThread<EditorView>,
  $EventCall_EditorShowState_STAGE_OVERLAP.MainThread<EditorView>,
  $EventCall_EditorShowState_PREVIEW_DIRTY.Synchrony<EditorView>,
  $EventCall_EditorShowState_PREVIEW_IS_READY.MainThread<EditorView> {

  /**
   * These events are delivered on the posting thread. EditorShowState.TRANSFORMATION is also in
   * the main-thread list, so one transformation change both refreshes the view here and updates
   * its UI-safe transformation on the main thread.
   */
  private final static String[] synchronyEventNames = new String[]{
    "EditorShowState.TRANSFORMATION", "LayerListSettings.LAYER_LIST", "LayerListSettings.PREVIEW_DIRTY",
    "EditorShowState.RESUME", "LayerListSettings.BACKGROUND_COLOR",
    "EditorShowState.PAUSE", "TransformSettings.CROP_RECT_TRANSLATE", "LoadState.SOURCE_INFO",
    "EditorShowState.PREVIEW_DIRTY"
  };
  private final static String[] mainThreadEventNames = new String[]{
    "EditorShowState.UI_OVERLAY_INVALID", "EditorShowState.TRANSFORMATION", "EditorShowState.STAGE_OVERLAP", "EditorShowState.PREVIEW_IS_READY"
  };
  /**
   * No events use worker-thread delivery, so this is empty rather than null.
   */
  private final static String[] workerThreadEventNames = new String[]{};

  @Override
  public synchronized void add(final Object viewStateObject) {
    // The cast throws ClassCastException for anything other than an EditorView.
    final EditorView view = (EditorView) viewStateObject;

    super.add(view);

    if (initStates.contains("EditorShowState.UI_OVERLAY_INVALID")) {
      // Posted to the main thread because the UI_OVERLAY_INVALID handler is a MainThread one.
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          view.invalidate();
        }
      });
    }
    if (initStates.contains("LayerListSettings.BACKGROUND_COLOR")) {
      view.applyLayerBackground(getStateModel(LayerListSettings.class));
    }
    if (initStates.contains("LoadState.SOURCE_INFO")) {
      view.applyFrameRate(getStateModel(LoadState.class));
    }
    // Only the UI-safe transformation is posted here; the matching refresh comes from the combined
    // check below.
    if (initStates.contains("EditorShowState.TRANSFORMATION")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          view.updateUiSafeTransformation(getStateModel(EditorShowState.class));
        }
      });
    }
    // Stages are rebuilt before the combined refresh below, the same order the LAYER_LIST handler
    // uses.
    if (initStates.contains("LayerListSettings.LAYER_LIST")) {
      view.updateLayerStages();
    }
    if (initStates.contains("EditorShowState.STAGE_OVERLAP")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          view.resetZoom();
        }
      });
    }

    // Each of these events ends in refresh in its handler; grouping them calls refresh once, e.g.
    // with TRANSFORMATION and PREVIEW_DIRTY both present the view is refreshed once, not twice.
    if (initStates.contains("EditorShowState.TRANSFORMATION")
      || initStates.contains("EditorShowState.PREVIEW_DIRTY")
      || initStates.contains("LayerListSettings.LAYER_LIST")
      || initStates.contains("LayerListSettings.PREVIEW_DIRTY")
      || initStates.contains("TransformSettings.CROP_RECT_TRANSLATE")
    ) {
      view.refresh();
    }

    if (initStates.contains("EditorShowState.PREVIEW_IS_READY")) {
      ThreadUtils.runOnMainThread(new ThreadUtils.ThreadUtilsRunnable() {
        @Override
        public void run() {
          view.requestInvalidate();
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

  /**
   * When forced is true nothing happens; only an unforced PAUSE calls prepare.
   */
  @Override
  public void $callEvent_EditorShowState_PAUSE(EditorView obj, boolean forced) {
    if (forced) {
      return;
    }
    obj.prepare();
  }

  /**
   * Synchronous half of TRANSFORMATION; the main-thread half updates the UI-safe transformation.
   */
  @Override
  public void $callEvent_EditorShowState_TRANSFORMATION(EditorView obj, boolean forced) {
    obj.refresh();
  }

  @Override
  public void $callMainThreadEvent_EditorShowState_PREVIEW_IS_READY(EditorView obj, boolean forced) {
    obj.requestInvalidate();
  }

  /**
   * As with PAUSE, a forced RESUME is skipped and only an unforced one calls finishView.
   */
  @Override
  public void $callEvent_EditorShowState_RESUME(EditorView obj, boolean forced) {
    if (forced) {
      return;
    }
    obj.finishView();
  }

  @Override
  public void $callMainThreadEvent_EditorShowState_STAGE_OVERLAP(EditorView obj, boolean forced) {
    obj.resetZoom();
  }

  @Override
  public void $callEvent_LayerListSettings_PREVIEW_DIRTY(EditorView obj, boolean forced) {
    obj.refresh();
  }

  /**
   * EditorShowState is read at delivery time, so the view gets the model as it is when the event
   * reaches the main thread.
   */
  @Override
  public void $callMainThreadEvent_EditorShowState_TRANSFORMATION(EditorView obj, boolean forced) {
    obj.updateUiSafeTransformation(getStateModel(EditorShowState.class));
  }

  @Override
  public void $callMainThreadEvent_EditorShowState_UI_OVERLAY_INVALID(EditorView obj, boolean forced) {
    obj.invalidate();
  }

  /**
   * LayerListSettings is fetched on every event, so repeated events apply the latest background.
   */
  @Override
  public void $callEvent_LayerListSettings_BACKGROUND_COLOR(EditorView obj, boolean forced) {
    obj.applyLayerBackground(getStateModel(LayerListSettings.class));
  }

  @Override
  public void $callEvent_LayerListSettings_LAYER_LIST(EditorView obj, boolean forced) {
    obj.updateLayerStages();
    obj.refresh();
  }

  @Override
  public void $callEvent_TransformSettings_CROP_RECT_TRANSLATE(EditorView obj, boolean forced) {
    obj.refresh();
  }

  @Override
  public void $callEvent_LoadState_SOURCE_INFO(EditorView obj, boolean forced) {
    obj.applyFrameRate(getStateModel(LoadState.class));
  }

  @Override
  public void $callEvent_EditorShowState_PREVIEW_DIRTY(EditorView obj, boolean forced) {
    obj.refresh();
  }
}
