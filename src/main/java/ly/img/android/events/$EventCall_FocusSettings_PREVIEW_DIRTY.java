package ly.img.android.events;

/**
 * The callbacks of the event "FocusSettings.PREVIEW_DIRTY": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_FocusSettings_PREVIEW_DIRTY {
  interface Synchrony<T> {
    void $callEvent_FocusSettings_PREVIEW_DIRTY(T target, boolean forced);
  }
}
