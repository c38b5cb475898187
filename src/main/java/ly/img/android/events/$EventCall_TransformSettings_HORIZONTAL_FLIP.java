package ly.img.android.events;

/**
 * The callbacks of the event "TransformSettings.HORIZONTAL_FLIP": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_TransformSettings_HORIZONTAL_FLIP {
  interface Synchrony<T> {
    void $callEvent_TransformSettings_HORIZONTAL_FLIP(T target, boolean forced);
  }
  interface MainThread<T> {
    void $callMainThreadEvent_TransformSettings_HORIZONTAL_FLIP(T target, boolean forced);
  }
}
