package ly.img.android.events;

/**
 * The callbacks of the event "LayerListSettings.BACKGROUND_COLOR": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_LayerListSettings_BACKGROUND_COLOR {
  interface Synchrony<T> {
    void $callEvent_LayerListSettings_BACKGROUND_COLOR(T target, boolean forced);
  }
}
