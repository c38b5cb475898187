package ly.img.android.events;

/**
 * The callbacks of the event "FilterSettings.FILTER": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_FilterSettings_FILTER {
  interface Synchrony<T> {
    void $callEvent_FilterSettings_FILTER(T target, boolean forced);
  }
}
