package ly.img.android.events;

/**
 * The callbacks of the event "LayerListSettings.LAYER_LIST": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_LayerListSettings_LAYER_LIST {
  interface Synchrony<T> {
    void $callEvent_LayerListSettings_LAYER_LIST(T target, boolean forced);
  }
  interface MainThread<T> {
    void onLayerList(T target, boolean forced);
  }
}
