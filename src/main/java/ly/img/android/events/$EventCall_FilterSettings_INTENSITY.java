package ly.img.android.events;

/**
 * The callbacks of the event "FilterSettings.INTENSITY": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_FilterSettings_INTENSITY {
  interface Synchrony<T> {
    void $callEvent_FilterSettings_INTENSITY(T target, boolean forced);
  }
}
