package ly.img.android.events;

/**
 * The callbacks of the event "LayerListSettings.SELECTED_LAYER": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_LayerListSettings_SELECTED_LAYER {
  interface MainThread<T> {
    void onSelectedLayer(T target, boolean forced);
  }
}
