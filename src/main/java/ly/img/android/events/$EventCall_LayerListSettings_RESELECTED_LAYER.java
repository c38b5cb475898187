package ly.img.android.events;

/**
 * The callbacks of the event "LayerListSettings.RESELECTED_LAYER": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_LayerListSettings_RESELECTED_LAYER {
  interface Synchrony<T> {
    void onReselectedLayer(T target, boolean forced);
  }
}
