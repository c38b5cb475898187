package ly.img.android.events;

/**
 * The callbacks of the event "TransformSettings.STATE_REVERTED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_TransformSettings_STATE_REVERTED {
  interface Synchrony<T> {
    void $callEvent_TransformSettings_STATE_REVERTED(T target, boolean forced);
  }
}
