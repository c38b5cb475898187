package ly.img.android.events;

/**
 * The callbacks of the event "BackgroundRemovalState.IS_SUPPORTED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_BackgroundRemovalState_IS_SUPPORTED {
  interface MainThread<T> {
    void onBackgroundRemovalSupported(T target, boolean forced);
  }
}
