package ly.img.android.events;

/**
 * The callbacks of the event "EditorShowState.PREVIEW_IS_READY": a StateEventHandler implements the one of each
 * thread on which it handles the event.
 */
public interface $EventCall_EditorShowState_PREVIEW_IS_READY {
  interface MainThread<T> {
    void $callMainThreadEvent_EditorShowState_PREVIEW_IS_READY(T target, boolean forced);
  }
}
