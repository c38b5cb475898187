package ly.img.android.events;

/**
 * The callbacks of the event "BackgroundRemovalState.IS_UNSUPPORTED": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_BackgroundRemovalState_IS_UNSUPPORTED {
  interface MainThread<T> {
    void onBackgroundRemovalUnsupported(T target, boolean forced);
  }
}
