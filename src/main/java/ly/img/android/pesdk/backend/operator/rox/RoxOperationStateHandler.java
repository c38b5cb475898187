/*
 * Hands the changes of the settings that the image operations read (colour adjustments, filter,
 * focus) to those operations: each is flagged dirty, so that the next frame renders it again
 * instead of its cached result. The module dispatchers (ui/adjustment, backend/filter,
 * backend/focus) name it for their operations.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.events.$EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY;
import ly.img.android.events.$EventCall_FilterSettings_FILTER;
import ly.img.android.events.$EventCall_FilterSettings_INTENSITY;
import ly.img.android.events.$EventCall_FocusSettings_PREVIEW_DIRTY;
import ly.img.android.pesdk.backend.model.state.manager.StateEventHandler;

public class RoxOperationStateHandler extends StateEventHandler implements
    $EventCall_ColorAdjustmentSettings_PREVIEW_DIRTY.Synchrony<RoxOperation>,
    $EventCall_FilterSettings_FILTER.Synchrony<RoxOperation>,
    $EventCall_FilterSettings_INTENSITY.Synchrony<RoxOperation>,
    $EventCall_FocusSettings_PREVIEW_DIRTY.Synchrony<RoxOperation> {

  private static final String[] synchronyEventNames = new String[]{
    "ColorAdjustmentSettings.PREVIEW_DIRTY", "FilterSettings.FILTER", "FilterSettings.INTENSITY", "FocusSettings.PREVIEW_DIRTY"
  };
  private static final String[] noEventNames = new String[0];

  @Override
  public void $callEvent_ColorAdjustmentSettings_PREVIEW_DIRTY(RoxOperation operation, boolean forced) {
    operation.flagAsDirty();
  }

  @Override
  public void $callEvent_FilterSettings_FILTER(RoxOperation operation, boolean forced) {
    operation.flagAsDirty();
  }

  @Override
  public void $callEvent_FilterSettings_INTENSITY(RoxOperation operation, boolean forced) {
    operation.flagAsDirty();
  }

  @Override
  public void $callEvent_FocusSettings_PREVIEW_DIRTY(RoxOperation operation, boolean forced) {
    operation.flagAsDirty();
  }

  @Override
  public String[] getSynchronyEventNames() {
    return synchronyEventNames;
  }

  @Override
  public String[] getMainThreadEventNames() {
    return noEventNames;
  }

  @Override
  public String[] getWorkerThreadEventNames() {
    return noEventNames;
  }
}
