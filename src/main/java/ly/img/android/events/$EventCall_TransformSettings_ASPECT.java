package ly.img.android.events;

/**
 * The callbacks of the event "TransformSettings.ASPECT": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_TransformSettings_ASPECT {
  interface Synchrony<T> {
    void $callEvent_TransformSettings_ASPECT(T target, boolean forced);
  }
  interface MainThread<T> {
    void onAspect(T target, boolean forced);
  }
}
