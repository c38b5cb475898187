package ly.img.android.events;

/**
 * The callbacks of the event "TransformSettings.ROTATION": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_TransformSettings_ROTATION {
  interface MainThread<T> {
    void $callMainThreadEvent_TransformSettings_ROTATION(T target, boolean forced);
  }
}
