package ly.img.android.events;

/**
 * The callbacks of the event "BackgroundRemovalSettings.REMOVE_BACKGROUND": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_BackgroundRemovalSettings_REMOVE_BACKGROUND {
  interface MainThread<T> {
    void onRemoveBackground(T target, boolean forced);
  }
}
